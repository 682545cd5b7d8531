package kr.ac.vallavo.portal.common.yutil.aidl;

import kr.ac.vallavo.portal.common.yutil.aidl.RequestApp;

interface RequestService {
    boolean receiveAppMessage(String message);
    boolean registerCallback(RequestApp callback);
    boolean unregisterCallback(RequestApp callback);
}
