package kr.ac.vallavo.portal.common.yutil.aidl;

interface RequestApp {
    void receiveServiceMessage(String message);
}
