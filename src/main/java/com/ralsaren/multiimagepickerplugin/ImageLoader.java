package com.ralsaren.multiimagepickerplugin;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    public static int dp2px(Context context, int dpVal)
    {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpVal*context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void load(String imagePath, SimpleDraweeView imageView, int size) {
        Uri uri = Uri.parse("file://" + imagePath);
        // ResizeOptions(size, size) lets decoding shrink large images toward a size-by-size box,
        // which saves memory for thumbnails.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(size, size)).build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(imageView.getController());
        DraweeController draweeController = builder.setImageRequest(request).build();
        imageView.setController(draweeController);
    }

    public static void load(String imagePath, SimpleDraweeView imageView) {
        Uri uri = Uri.parse("file://" + imagePath);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(imageView.getController());
        DraweeController draweeController = builder.setImageRequest(request).build();
        imageView.setController(draweeController);
    }
}
