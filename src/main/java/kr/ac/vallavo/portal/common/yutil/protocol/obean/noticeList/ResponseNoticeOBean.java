/*
 * Wraps the category list under the answer's "data" key; other keys are ignored.
 */
package kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeList;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of selectNoctieUser.do: the notice categories with the user's flags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseNoticeOBean {
    /**
     * Null when the answer has no data key.
     */
    public List<NoticeListOBean> data;
}
