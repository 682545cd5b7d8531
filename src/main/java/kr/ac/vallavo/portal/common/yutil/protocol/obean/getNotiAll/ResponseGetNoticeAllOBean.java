/*
 * Jackson target with public fields; unknown keys in the answer are skipped instead of failing the
 * mapping.
 */
package kr.ac.vallavo.portal.common.yutil.protocol.obean.getNotiAll;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of selectRegFlg.do: the user's overall push flag ("Y" receive, "N" blocked).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseGetNoticeAllOBean {
    public String status;
    public String regFlg;
}
