/*
 * Runs a portrait camera screen that captures a sheet of paper, lets the user adjust the crop, and
 * returns the saved JPEG path to the caller. After permissions are granted, setupLayout builds the
 * views and installs a preview callback that, while auto capture is on, turns every fifth preview
 * frame into a rotated bitmap, finds four corners with SmartCropper, draws them on myPreview and,
 * once checkCropPoints accepts them, focuses and hands the frame to showCropPreview. The take
 * button follows the same path through a one-shot preview frame. Accelerometer and magnetic
 * readings meanwhile drive a tilt hint. The OK button crops and saves; closing, backing out or
 * saving all finish with result code 17, and only a save adds an image_path extra.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralsaren.multiimagepickerplugin.R;
import com.ralsaren.multiimagepickerplugin.utils.FileUtils;
import com.ralsaren.multiimagepickerplugin.utils.ImageUtils;
import com.ralsaren.multiimagepickerplugin.utils.PermissionUtils;
import com.ralsaren.multiimagepickerplugin.utils.ScreenUtils;

import java.io.File;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Handles its own button clicks and both sensors' events; capturedBitmap is set at most once per
 * instance, since nothing here clears it.
 */
public class CameraQuestionActivity extends Activity implements View.OnClickListener, SensorEventListener {
   private CameraPreview cameraPreview;
   private MyPreview myPreview;
   private CropImageView cropImageView;
   private ImageView takeButton;
   private ImageView closeButton;
   private ImageView autoButton;
   private ImageView tipRectangleView;
   private TextView resultOkButton;
   private TextView cropTipView;
   private LinearLayout tipLayout;
   private Bitmap capturedBitmap;
   private TextView tipTextView;
   /**
    * Limits the manual-permission toast to one per onRequestPermissionsResult call; it is reset to
    * true at the end of each call.
    */
   private boolean toastShown = true;
   /**
    * Starts on, so the preview callback scans frames as soon as the layout is set up; the auto
    * button toggles it.
    */
   private boolean autoCaptureEnabled = true;
   /**
    * Set only after a successful save; while false, the back key finishes with result 17 and no
    * image path.
    */
   private boolean imageSaved = false;
   /**
    * tipWidth and tipHeight serve twice: as the minimum detected width and height checkCropPoints
    * accepts, and, scaled by 1.1, as the size of the tip rectangle whose position becomes the
    * initial crop.
    */
   private int tipWidth = 780;
   private int tipHeight = 1086;
   /**
    * Counts preview frames only while auto capture is on and nothing has been captured, because
    * the increment sits after the short-circuiting checks.
    */
   private int frameCount = 0;

    // 声明一个加速度传感器
    Sensor accelerometerSensor;
    // 声明一个地磁场传感器
    Sensor magneticSensor;
    // 声明传感器管理器对象
    SensorManager sensorManager;
    // 声明加速度传感器接收到的的不同坐标轴的数据
    float[] accelerometerValues;
    // 旋转矩阵
    float[] rotationMatrix;
    // 地磁场传感器接收到的的不同坐标轴的数据
    float[] geomagneticValues;
    // 存放手机各个方向与地磁场的夹角
    float[] orientationAngles;

    private void initClickListeners() {
        cameraPreview.setOnClickListener(this);
        resultOkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
    }
    // 注册地磁场与加速度传感器
    private void initSensors() {
        // Called from onCreate even before permissions are granted, so events can arrive before
        // the layout exists; getOrientation guards for that.
        sensorManager =  (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The arrays start zeroed; onSensorChanged later replaces the two input arrays by
        // assigning the event's own values array.
        accelerometerValues = new float[3];
        rotationMatrix = new float[9];
        geomagneticValues = new float[3];
        orientationAngles = new float[3];

        sensorManager.registerListener(this,magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this,accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void initViews() {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Forces a 16:9 portrait size from the screen width, e.g. a width of 1080 gives a height
        // of 1920, for both the camera preview and the overlay that draws detected corners.
        int screenHeight = (int) (1.77777778f * screenWidth);
        cameraPreview = findViewById(R.id.camera_preview);
        ViewGroup.LayoutParams cameraPreviewParams = cameraPreview.getLayoutParams();
        cameraPreviewParams.width = screenWidth;
        cameraPreviewParams.height = screenHeight;
        cameraPreview.setLayoutParams(cameraPreviewParams);

        myPreview = findViewById(R.id.my_preview);
        ViewGroup.LayoutParams myPreviewParams = myPreview.getLayoutParams();
        myPreviewParams.width = screenWidth;
        myPreviewParams.height = screenHeight;
        myPreview.setLayoutParams(myPreviewParams);


        cropImageView = findViewById(R.id.iv_crop);
        resultOkButton = findViewById(R.id.iv_camera_result_ok);
        tipTextView = findViewById(R.id.tv_tip);
        takeButton = findViewById(R.id.iv_camera_take);
        closeButton = findViewById(R.id.iv_camera_close);
        autoButton = findViewById(R.id.iv_camera_auto);
        tipRectangleView = findViewById(R.id.iv_tip_rectangle);
        cropTipView = findViewById(R.id.tv_crop_tip);
        tipLayout = findViewById(R.id.ll_tip);

        // With tipWidth 780 and tipHeight 1086, this gives 858 by 1194 pixels after the int casts.
        ViewGroup.LayoutParams layoutParams = tipRectangleView.getLayoutParams();
        layoutParams.width = (int) (tipWidth * 1.1);
        layoutParams.height = (int) (tipHeight * 1.1);
        tipRectangleView.setLayoutParams(layoutParams);

        // Both preview views are made visible only 500 ms after setup; until then they keep the
        // visibility the layout gives them.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraPreview.setVisibility(View.VISIBLE);
                        myPreview.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 500);

    }


    //拍照
    private void takePhoto() {
        // Captures by grabbing the next preview frame, not a full picture, so the result has the
        // preview size.
        Camera camera = CameraUtils.getCamera();
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                final Camera.Size size = camera.getParameters().getPreviewSize();
                //停止预览
                camera.stopPreview();
                // Decoding and rotating run on a new thread; only the view updates go back through
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //宽高需同预览尺寸一致
                        int w = size.width;
                        int h = size.height;
                        Log.e("takePhoto", "w="+w+"h="+h);
                        final Bitmap bitmap = ImageUtils.getBitmapFromByte(data,w , h);
                        // A -270 degree rotation equals a 90 degree turn that swaps width and
                        // height, e.g. a 1920x1080 frame becomes 1080x1920 to match the portrait
                        // layout; the unrotated bitmap is recycled.
                        Bitmap rotatedBitmap = rotateBitmap(bitmap, -270);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipTextView.setText("截图成功");
                                showCropPreview(rotatedBitmap);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Static launcher; the caller receives result code 17, with an image_path extra only after a
     * save.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CameraQuestionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    // 对传感器传回来的数据进行计算
    public void getOrientation() {
        // Combines the latest accelerometer and magnetic readings into a rotation matrix, then
        // into azimuth, pitch and roll in radians.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, geomagneticValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        double azimuth = Math.toDegrees(orientationAngles[0]); // near 0: phone top point north
        double pitch   = Math.toDegrees(orientationAngles[1]); // near 0: phone stand parallel with floor
        double roll    = Math.toDegrees(orientationAngles[2]); // near 0: phone is leveled
        // 布局在获得权限前尚未加载
        if (tipLayout == null) {
            return;
        }
        // A tilt beyond 10 degrees on either axis shows the level-the-phone hint, e.g. pitch 12
        // shows it, while pitch 5 with roll -8 hides it.
        if(Math.abs(pitch) > 10 || Math.abs(roll) > 10) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the preview only focuses; it does not capture.
        if (id == R.id.camera_preview) {
            cameraPreview.focus();
        } else if (id == R.id.iv_camera_result_ok) {
            saveCroppedImage();
        } else if (id == R.id.iv_camera_close) {
            // Closing returns result 17 with an empty intent, the same code a save uses, so
            // callers tell them apart by the image_path extra.
            Intent intent = new Intent();
            setResult(17, intent);
            finish();
        } else if (id == R.id.iv_camera_take) {
            takePhoto();
        } else if (id == R.id.iv_camera_auto) {
            autoCaptureEnabled = !autoCaptureEnabled;
            if (autoCaptureEnabled) {
                autoButton.setImageResource(R.mipmap.camera_auto);
                Toast.makeText(this, "开启自动拍照", Toast.LENGTH_SHORT).show();
            } else {
                autoButton.setImageResource(R.mipmap.camera_manual);
                Toast.makeText(this, "关闭自动拍照", Toast.LENGTH_SHORT).show();
                // Clearing the points removes the corners drawn from the last scanned frame, since
                // no further frames will be scanned.
                myPreview.setPoints(null);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //先检查所有权限
        if (PermissionUtils.checkPermissionFirst(this, 18,
                new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"
                })) {
            setupLayout();
        }
        initSensors();
    }

    @Override
    protected void onDestroy() {
        // Releases the listeners registered in onCreate; the camera itself is handled through
        // onStart and onStop.
        unregisterSensors();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            // Before a save, back ends the screen with result 17 and returns false instead of
            // passing the key on; after a save the default handling applies.
            if (!imageSaved) {
                setResult(17, new Intent());
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allRight = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allRight = false;
                boolean flag = false;
                // A denial for which the system no longer offers a rationale, as after the user
                // chose not to be asked again, leads to a toast asking for manual enabling, shown
                // at most once per call.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    flag = true;
                }
                if (flag && toastShown) {
                    Toast.makeText(this, "请手动打开该应用需要的权限", Toast.LENGTH_SHORT).show();
                    toastShown = false;
                }
            }
        }
        //防止Toast弹出多次
        toastShown = true;
        // With an empty result array allRight stays true and the layout is built; any denial
        // finishes the activity without setting a result here.
        if (allRight) {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
            //权限全部允许
            setupLayout();
        } else {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 有权限不允许");
            finish();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // 判断当前是加速度传感器还是地磁传感器
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Magnetic readings are only stored; the orientation is recomputed on accelerometer
            // events, using whatever magnetic values arrived last.
            geomagneticValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
            getOrientation();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // cameraPreview stays null until setupLayout runs, so lifecycle calls made before
        // permissions are granted are skipped.
        if (cameraPreview != null) {
            cameraPreview.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cameraPreview != null) {
            cameraPreview.onStop();
        }
    }

    private void unregisterSensors() {
        sensorManager.unregisterListener(this);
    }

    private void autoFocusAndCapture() {
        // The frame already saved in capturedBitmap is shown whether or not focusing succeeded; it
        // is not a new picture taken after focus.
        cameraPreview.focus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.stopPreview();
                showCropPreview(capturedBitmap);
                tipTextView.setText("截图成功");
            }
        });
    }

    private void setupLayout() {
        setContentView(R.layout.activity_camera_portrait);

        initViews();
        initClickListeners();
        // 自动拍照：每 5 帧把预览帧像拍照一样转成图片，识别试卷四角并画出，检查通过后对焦截图，只截一次
        cameraPreview.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Skips work unless auto capture is on, no frame has been captured yet and this is
                // a fifth frame; because capturedBitmap is never reset, auto capture fires at most
                // once.
                if (!autoCaptureEnabled || capturedBitmap != null || ++frameCount % 5 != 0) {
                    return;
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Same conversion and rotation as takePhoto, so the detected points are in
                // portrait bitmap coordinates.
                Bitmap bitmap = rotateBitmap(ImageUtils.getBitmapFromByte(data, size.width, size.height), -270);
                Point[] points = SmartCropper.scan(bitmap);
                myPreview.setPoints(points);
                // Only a frame whose corners pass checkCropPoints is kept; it becomes
                // capturedBitmap before focusing starts.
                if (checkCropPoints(points)) {
                    capturedBitmap = bitmap;
                    autoFocusAndCapture();
                }
            }
        });
    }

    /**
     * The checks read points 0 to 3 as top-left, top-right, bottom-right and bottom-left, and the
     * first failed check sets the hint text. Example: (100,200), (950,205), (955,1400), (102,1398)
     * give edge widths 850 and 853, a left-edge shift of 2, a size of 850 by 1198 against 780 by
     * 1086, and an offset sum of 5+2+2+5=14, so the frame passes.
     */
    private boolean checkCropPoints(Point[] points) {
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setTextColor(getResources().getColor(R.color.red));
        if (points == null || points.length < 4 || points[0] == null
                || points[1] == null || points[2] == null || points[3] == null) {
            tipTextView.setText("请将试卷完全放入拍摄区域");
            return false;
        }

        // 拍摄区域四个点不全部完整
        if (points[0] != null && points[0].x == 0) {
            tipTextView.setText("请将试卷完全放入拍摄区域");
            return false;
        }

        // 手机应该放平
        if (Math.abs((points[1].x - points[0].x) - (points[2].x - points[3].x)) > 50) {
            tipTextView.setText("请放平手机，调整拍摄调度");
            return false;
        }

        // 手机应该放平
        if (Math.abs(points[3].x - points[0].x) > 50) {
            tipTextView.setText("请放平手机，调整拍摄调度");
            return false;
        }

        // 检查矩形尺寸
        if (points[1].x - points[0].x < tipWidth || points[3].y - points[0].y < tipHeight) {
            tipTextView.setText("拍摄区域太小，请移近手机");
            return false;
        }
        // 检查矩形是否趋于稳定
        int totalOffset = Math.abs(points[0].y - points[1].y) + Math.abs(points[2].y - points[3].y)
                + Math.abs(points[0].x - points[3].x) + Math.abs(points[1].x - points[2].x);
        if (totalOffset >= 200) {
            return false;
        }
        tipTextView.setText("正在截图,请保持姿势不动");
        tipTextView.setTextColor(getResources().getColor(R.color.green));
        return true;
    }

    private void showCropPreview(Bitmap sourceBitmap) {
        // 计算裁切的点
        int points_x = (int) tipRectangleView.getX();
        int points_y = (int) tipRectangleView.getY();
        int rect_width = tipRectangleView.getWidth();
        int rect_height = tipRectangleView.getHeight();
        Point[] points = new Point[4];
        points[0] = new Point(points_x, points_y);
        points[1] = new Point(points_x + rect_width, points_y);
        points[2] = new Point(points_x + rect_width, points_y + rect_height);
        points[3] = new Point(points_x, points_y + rect_height);

        // Auto scan is turned off so the crop view keeps the points set below.
        cropImageView.setAutoScanEnable(false);
        cropImageView.setVisibility(View.VISIBLE);
        cropImageView.setImageToCrop(sourceBitmap);
        cropImageView.setCropPoints(points);

        cropTipView.setVisibility(View.VISIBLE);
        // 隐藏相机相关控件
        cameraPreview.setVisibility(View.GONE);
        myPreview.setVisibility(View.GONE);
        // 展示裁剪控件
        resultOkButton.setVisibility(View.VISIBLE);
        takeButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        autoButton.setVisibility(View.GONE);
    }

    /**
     * 旋转变换
     * @param origin 原图
     * @param alpha 旋转角度，可正可负
     * @return 旋转后的图片
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        // Returns null for a null input.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);

        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // origin is recycled only when a different bitmap comes back, so callers must stop using
        // the bitmap they passed in.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    private void saveCroppedImage() {
        // Crops to the quad the user left on the crop view.
        Bitmap cropped = cropImageView.crop();
        // Names the file after the current time in milliseconds, giving a path like the cache dir,
        // a separator, the millisecond count and .jpg.
        final String path = new StringBuffer()
                .append(FileUtils.getImageCacheDir(this))
                .append(File.separator)
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString();

        boolean result = ImageUtils.save(cropped, path, Bitmap.CompressFormat.JPEG);
        // On a failed save nothing changes: the activity stays open and imageSaved remains false.
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("image_path", path);
            setResult(17, intent);
            imageSaved = true;
            finish();
        }
    }
}
