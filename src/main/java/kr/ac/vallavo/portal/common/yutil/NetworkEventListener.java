/*
 * Callback base for NetworkManager requests. onResponse gets the result on the main thread; when
 * useAfterBackgroundJob is true, addAfterBackgroundJob first runs on the worker thread and may
 * replace that result.
 */
package kr.ac.vallavo.portal.common.yutil;

public abstract class NetworkEventListener {
    boolean useAfterBackgroundJob = false;

    public  NetworkEventListener(boolean useAfterBackgroundJob){
        this.useAfterBackgroundJob = useAfterBackgroundJob;
    }

    public  abstract void onResponse(Enum req_id, Object obj);

    public  Object addAfterBackgroundJob(Enum req_id, Object obj){
        return obj;
    }
}
