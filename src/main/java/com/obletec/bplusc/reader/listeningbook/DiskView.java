/*
 * Image view of the record disk, with a rotation that turns once every 8 seconds around its own
 * centre and repeats until cleared. startRotation and stopRotation are driven by the caller.
 * setCover swaps in a cover image when ListeningBookManager returns a path for it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.briremex.client.R;

/**
 * 播放页的唱片：播放时转动，中间是书的封面（已下载到本地时）
 */
public class DiskView extends ImageView {
    /** 播放页的背景图，随机选一张 */
    public static final int[] BACKGROUND_IDS = { R.drawable.listening_disk_bg1, R.drawable.listening_disk_bg2 };

    private final RotateAnimation rotation;

    public DiskView(Context context, int index) {
        super(context);
        setImageResource(R.drawable.listening_disk);
        setScaleType(ScaleType.CENTER_INSIDE);
        // Pivots at half the view's own width and height, so the disk spins in place.
        rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(8000L);
        // Infinite repeats with a linear interpolator give a constant speed with no easing at each
        // turn.
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    public void startRotation() {
        // Calling startAnimation on a running rotation would restart it at 0 degrees, so it is
        // only started when not already attached.
        if (getAnimation() != rotation) {
            startAnimation(rotation);
        }
    }

    public void stopRotation() {
        clearAnimation();
    }

    /** 封面图片的地址；本地有这张图时显示它 */
    public void setCover(String imageUrl) {
        if (imageUrl != null) {
            String path = ListeningBookManager.getInstance().loadImage(imageUrl);
            // The string "false" is treated as no local copy; any other result is decoded as a
            // file path.
            if (!"false".equals(path)) {
                setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }
    }

    public void release() {
        stopRotation();
    }
}
