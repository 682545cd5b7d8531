/*
 * Plain holder for one row of the message table, with a getter and a setter per column and no
 * other logic. Text in two languages is kept as separate pairs: content/contentEng,
 * sender_kr/sender_en, senderNameKor/senderNameEng, senderOrgKor/senderOrgEng,
 * cateKorName/cateEngName and link/linkEng. Setters store exactly what they are given, null
 * included, so the "" starting value only holds for fields that are never set.
 */
package kr.ac.vallavo.portal.common.yutil.protocol.ibean;

/**
 * One push message as stored in the message table (tb_msg2), one field per column. Fields start
 * as "", as the columns default to it.
 */
public class DB_tb_msg_IBean {
    /**
     * Every value is a String, numbers and times included, so sorting or comparing them is
     * textual; for example, "10" sorts before "9".
     */
    private String seq = "";
    private String svcCd = "";
    private String notiCd = "";
    private String timestamp = "";
    private String content = "";
    private String contentEng = "";
    private String msgYn = "";
    private String datetime = "";
    private String id_t = "";
    /**
     * sender_kr and sender_en are columns of their own beside the senderName and senderOrg pairs;
     * setting one fills none of the others.
     */
    private String sender_kr = "";
    private String sender_en = "";
    private String senderNameEng = "";
    private String senderNameKor = "";
    private String senderOrgEng = "";
    private String senderOrgKor = "";
    private String cateEngName = "";
    private String cateKorName = "";
    private String unicseq = "";
    /**
     * url, link and linkEng are independent columns; nothing here derives one from another.
     */
    private String url = "";
    private String link = "";
    private String linkEng = "";
    private String senderId = "";
    private String cateId = "";

    public String getSeq() {
        return seq;
    }

    /**
     * No trimming or null check is done, so a null argument replaces the "" default; the other
     * setters behave the same way.
     */
    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getSvcCd() {
        return svcCd;
    }

    public void setSvcCd(String svcCd) {
        this.svcCd = svcCd;
    }

    public String getNotiCd() {
        return notiCd;
    }

    public void setNotiCd(String notiCd) {
        this.notiCd = notiCd;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEng() {
        return contentEng;
    }

    public void setContentEng(String contentEng) {
        this.contentEng = contentEng;
    }

    public String getMsgYn() {
        return msgYn;
    }

    public void setMsgYn(String msgYn) {
        this.msgYn = msgYn;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getId_t() {
        return id_t;
    }

    public void setId_t(String id_t) {
        this.id_t = id_t;
    }

    public String getSender_kr() {
        return sender_kr;
    }

    public void setSender_kr(String sender_kr) {
        this.sender_kr = sender_kr;
    }

    public String getSender_en() {
        return sender_en;
    }

    public void setSender_en(String sender_en) {
        this.sender_en = sender_en;
    }

    public String getSenderNameEng() {
        return senderNameEng;
    }

    public void setSenderNameEng(String senderNameEng) {
        this.senderNameEng = senderNameEng;
    }

    public String getSenderNameKor() {
        return senderNameKor;
    }

    public void setSenderNameKor(String senderNameKor) {
        this.senderNameKor = senderNameKor;
    }

    public String getSenderOrgEng() {
        return senderOrgEng;
    }

    public void setSenderOrgEng(String senderOrgEng) {
        this.senderOrgEng = senderOrgEng;
    }

    public String getSenderOrgKor() {
        return senderOrgKor;
    }

    public void setSenderOrgKor(String senderOrgKor) {
        this.senderOrgKor = senderOrgKor;
    }

    public String getCateEngName() {
        return cateEngName;
    }

    public void setCateEngName(String cateEngName) {
        this.cateEngName = cateEngName;
    }

    public String getCateKorName() {
        return cateKorName;
    }

    public void setCateKorName(String cateKorName) {
        this.cateKorName = cateKorName;
    }

    public String getUnicseq() {
        return unicseq;
    }

    public void setUnicseq(String unicseq) {
        this.unicseq = unicseq;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkEng() {
        return linkEng;
    }

    public void setLinkEng(String linkEng) {
        this.linkEng = linkEng;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }
}
