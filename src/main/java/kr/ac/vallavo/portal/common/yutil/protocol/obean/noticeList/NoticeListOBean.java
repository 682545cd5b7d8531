/*
 * Jackson target for one category entry; unknown keys are ignored.
 */
package kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeList;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One notice category. countStr is not sent; the app fills it with " (on/total)".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeListOBean {
    public String cateKorName;
    public String cateEngName;
    public List<NoticeOBean> noticeList;
    /**
     * Stays null after parsing until the app sets it, since the answer carries no such key.
     */
    public String countStr;
}
