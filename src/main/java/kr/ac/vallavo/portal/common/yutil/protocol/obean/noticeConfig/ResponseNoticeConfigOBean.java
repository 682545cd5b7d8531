/*
 * Maps only the status field of the answer; Jackson ignores every other key.
 */
package kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeConfig;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of updateNoticeUser.do.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseNoticeConfigOBean {
    public String status;
}
