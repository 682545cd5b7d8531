/*
 * Jackson target with public fields; keys other than these four are dropped during mapping.
 */
package kr.ac.vallavo.portal.common.yutil.protocol.obean.noticeList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One notice the user can receive or not ("Y"/"N").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeOBean {
    public String notiCode;
    public String notiKorName;
    public String notiEngName;
    public String notiRegFlg;
}
