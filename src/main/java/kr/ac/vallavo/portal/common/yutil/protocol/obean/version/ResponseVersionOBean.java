/*
 * Maps the page's pushstart value alone; any other keys on the page are skipped.
 */
package kr.ac.vallavo.portal.common.yutil.protocol.obean.version;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * version.html as the push service reads it: only whether push is on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseVersionOBean {
    public String pushstart;
}
