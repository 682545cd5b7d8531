/*
 * A transparent drawable that also links an ImageView to its pending download task without keeping
 * that task alive.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder shown in an ImageView while its icon downloads. It remembers the download task
 * weakly, so ImageDownloader can tell which task the view is waiting for.
 */
public class WeakTargetDrawable extends ColorDrawable {
    private final WeakReference<ImageDownloader.BitmapDownloadTask> taskReference;

    public WeakTargetDrawable(ImageDownloader.BitmapDownloadTask task, Context context) {
        super(Color.TRANSPARENT);
        // The reference is weak, so a finished or dropped task can be collected even while the
        // view still shows this placeholder; the context argument is not kept.
        taskReference = new WeakReference<ImageDownloader.BitmapDownloadTask>(task);
    }

    public ImageDownloader.BitmapDownloadTask getImageTarget() {
        // Returns null once the task has been collected.
        return taskReference.get();
    }
}
