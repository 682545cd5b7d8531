/*
 * Downloads a link icon on a background AsyncTask and shows it in an ImageView, and can also store
 * the result in a shared LruCache. download first asks shouldStartDownload whether the view
 * already has a task for the same url. If not, it binds a new task to the view by setting a
 * WeakTargetDrawable that carries it, then starts the task. getDownloadTask reads that drawable
 * back, so the view's current drawable is the shared state that decides which task may write to
 * the view and which ones get cancelled.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 링크 아이콘 이미지를 비동기로 내려받아 ImageView에 표시하는 JAVA 클래스
 */
public class ImageDownloader {

    /**
     * Only passed to the WeakTargetDrawable constructor in download.
     */
    public Context context;
    String cacheKey;
    /**
     * With the one-argument constructor, this field and cacheKey stay null and onPostExecute skips
     * caching. With the other constructor, every bitmap this instance delivers goes under the same
     * single cacheKey, so a later result replaces an earlier one.
     */
    LruCache memoryCache;
    public Bitmap bit;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    public ImageDownloader(LruCache memoryCache, String cacheKey, Context context) {
        this.memoryCache = memoryCache;
        this.cacheKey = cacheKey;
        this.context = context;
    }

    /**
     * Exceptions from put, such as LruCache rejecting a null bitmap after a failed download, are
     * printed and swallowed rather than reaching the caller.
     */
    public void addBitmapToMemoryCache(Bitmap bitmap) {
        try {
            memoryCache.put(cacheKey, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Held weakly so a running download does not keep the view alive; get() may therefore
         * return null by the time the result arrives.
         */
        private final WeakReference<ImageView> imageViewRef;
        /**
         * Set by download before execute, and compared by shouldStartDownload to detect a repeated
         * request for the same view.
         */
        public String url;
        public BitmapDownloadTask(ImageView imageView) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread; only the first argument is used.
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task treats its result as empty, so it is never shown or cached as a
            // real image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                // If the view was already collected, getDownloadTask(null) returns null, which
                // never equals this, so nothing is touched.
                BitmapDownloadTask bitmapDownloadTask = getDownloadTask(imageView);
                // 이 뷰에 연결된 작업이 아직 자신일 때만 결과를 반영한다
                if (this == bitmapDownloadTask) {

                    // Both branches replace the wrapper drawable, so afterwards the view no longer
                    // reports a running task and a new download of the same url is allowed.
                    if(bitmap == null){
                        imageView.setImageResource(0);
                    }else{
                        imageView.setImageBitmap(bitmap);
                    }

                    if(memoryCache!=null) {
                        addBitmapToMemoryCache(bitmap);
                    }

                }
            }
        }

        /**
         * Returns null on a non-200 status, a missing entity, data BitmapFactory cannot decode, or
         * any exception. The inner finally closes the stream and consumes the entity, and the
         * outer finally closes the client; both run before the returned value leaves the method.
         */
        public Bitmap downloadBitmap(String url){
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
            try {
                // The url is appended without encoding, so characters that are illegal in a URI
                // make this constructor throw, and the method then returns null.
                URI uri = new URI("https://portal.campus.example/linkicon?path=" + url);
                HttpGet getRequest = new HttpGet(uri);
                HttpResponse response = httpClient.execute(getRequest);
                int statusCode = response.getStatusLine().getStatusCode();
                if(statusCode != HttpStatus.SC_OK){
                    return null;
                }

                HttpEntity httpEntity = response.getEntity();
                if(httpEntity != null){
                    InputStream inputStream = null;
                    try{
                        inputStream = httpEntity.getContent();

                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, new BitmapFactory.Options());

                        return bitmap;
                    }finally {
                        if(inputStream != null){
                            inputStream.close();
                        }
                        httpEntity.consumeContent();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(httpClient != null ){
                    httpClient.close();
                }
            }
            return null;
        }


    }

    public void download(String url, ImageView imageView) {
        if(shouldStartDownload(url, imageView)){
            BitmapDownloadTask bitmapDownloadTask = new BitmapDownloadTask(imageView);
            bitmapDownloadTask.url = url;
            // 다운로드 작업을 드로어블로 감싸 이미지 뷰에 연결한다
            WeakTargetDrawable wrapperDrawable = new WeakTargetDrawable(bitmapDownloadTask, context);
            // Must happen before execute so that this task's onPostExecute finds itself on the
            // view, while any older task bound to the same view fails that identity check.
            imageView.setImageDrawable(wrapperDrawable);
            bitmapDownloadTask.execute(new String[]{url});
        }
    }

    /**
     * Example: a view bound to a task for "a.png" gets false for "a.png", and the running task is
     * kept. For "b.png", or when the bound task's url is null, that task is cancelled with
     * interruption and the method returns true. A view with no bound task also returns true.
     */
    private static boolean shouldStartDownload(String url, ImageView imageView){
        BitmapDownloadTask bitmapDownloadTask = getDownloadTask(imageView);
        if(bitmapDownloadTask != null) {
            final String bitmapUrl = bitmapDownloadTask.url;
            if(bitmapUrl == null || !bitmapUrl.equals(url)){
                bitmapDownloadTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }
    /**
     * Yields the task only while the view's current drawable is a WeakTargetDrawable; a null view,
     * or any other drawable, gives null.
     */
    private static BitmapDownloadTask getDownloadTask(ImageView imageView){
        if(imageView != null){
            Drawable drawable = imageView.getDrawable();
            if(drawable instanceof WeakTargetDrawable){
                WeakTargetDrawable wrapperDrawable = (WeakTargetDrawable) drawable;
                return wrapperDrawable.getImageTarget();
            }
        }
        return null;
    }
}
