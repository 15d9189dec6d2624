/*
 * Flutter plugin on channel "gallery_plugin". getPlatformVersion answers "Android " plus the OS
 * release. save copies the file at filePath into the shared Pictures directory on a worker thread
 * and replies true or false on the UI thread. After a successful copy it broadcasts a
 * media-scanner request for the new file, so gallery apps can list it. The registrar is kept so
 * the worker can reach a context for the copy and an activity for posting the reply.
 */
package com.ralsaren.galleryplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryPlugin  implements MethodChannel.MethodCallHandler  {

  /**
   * Read from the worker thread in save, which needs registrar.context() for the broadcast and
   * registrar.activity() to post the reply.
   */
  private PluginRegistry.Registrar registrar;
  

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "gallery_plugin");
    channel.setMethodCallHandler(new GalleryPlugin(registrar));
  }

  public GalleryPlugin(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
  }

  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if(call.method.equals("save")) {
      save(call, result);
    } else {
      result.notImplemented();
    }
  }

  private void save(MethodCall call, final MethodChannel.Result result) {
    final String filePath = call.argument("filePath");
    // A null or empty path answers false at once, and no thread is started.
    if(TextUtils.isEmpty(filePath)) {
      result.success(false);
    }else {
      // Only the file's name is used for the target. For example, "/data/x/cache/a.png" is saved
      // as Pictures/a.png.
      final File file = new File(filePath);
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          //在子线程里复制文件
          final  boolean saveResult = copyToPictures(registrar.context(), filePath, file.getName());
          // The Result is answered on the main thread, so an activity has to be attached when the
          // copy finishes.
          registrar.activity().runOnUiThread(new Runnable() { //结果回调需要在主线程中回调
            @Override
            public void run() {
              result.success(saveResult);
            }
          });

        }
      });
      thread.start();
    }
  }

  private boolean copyToPictures(Context context, String filePath, String fileName) {
    boolean result = false;
    // mkdir creates only the last directory level. If the directory is still missing, opening the
    // output stream throws and the copy reports false.
    File path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    if(!path.exists()){
      path.mkdir();
    }
    // If a file with this name already exists, it is overwritten, because FileOutputStream
    // truncates its target.
    String savePath =  path.getAbsolutePath()+"/"+fileName;
    FileInputStream inStream = null;
    FileOutputStream outStream = null;
    try{
      inStream = new FileInputStream(filePath);
      // A source that already lies at savePath is kept as it is: opening it for writing would empty it.
      boolean samePath = new File(filePath).getCanonicalPath().equals(new File(savePath).getCanonicalPath());
      outStream= samePath ? null : new FileOutputStream(new File(savePath));
      byte[] buffer=new byte[16384];
      int length;
      //copy the file content in bytes
      while (!samePath && (length = inStream.read(buffer)) !=-1){
        outStream.write(buffer,0,length);
      }
      Log.d("GalleryPlugin", "保存文件成功 savePath:" + savePath);
      result = true;
    } catch(Exception e){
      Log.d("GalleryPlugin", "保存文件失败 savePath:" + savePath + "eMsg:" + e.getLocalizedMessage());
    } finally {
      //关闭流
      try{
        if(inStream != null)
          inStream.close();
        if(outStream != null)
          outStream.close();
      } catch (IOException e) {
        Log.d("GalleryPlugin", "保存文件失败 savePath:" + savePath);
      }
    }
    // The scan is requested only after a successful copy, so a failed save never adds an entry to
    // the media store.
    if(result) {
      Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      Uri uri = Uri.fromFile(new File(savePath));
      scan.setData(uri);
      context.sendBroadcast(scan);
      Log.d("GalleryPlugin", "刷新保存文件成功 savePath:" + savePath);
    }
    return result;
  }

}
