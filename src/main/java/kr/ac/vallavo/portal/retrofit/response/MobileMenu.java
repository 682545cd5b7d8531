/*
 * Gson model for one entry of a mobile menu list, covering link names and URLs, category data,
 * user and group access data, and paging values. Each field is bound to a server key through
 * @SerializedName. The Java field names spell the keys out, as langKnd becomes langKind, while the
 * getters return to the key spelling, as in getLangKnd. The class has getters but no setters, so
 * an instance keeps the values Gson gave it. toString prints every field for logging.
 */
package kr.ac.vallavo.portal.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class MobileMenu {
    /**
     * linkId and the three currentPage fields are int, and every other field is a String. An int
     * field whose key is missing stays 0. A quoted number such as "12" still parses into an int
     * field, but a value like "abc" makes Gson fail the whole parse.
     */
    @SerializedName("linkId")
    private int linkId;
    @SerializedName("langKnd")
    private String langKind;
    @SerializedName("sortOrder")
    private String sortOrder;
    @SerializedName("scvCode")
    private String scvCode;
    /**
     * Names come as three separate keys, linkNm, linkNmKo and linkNmEn, and the URLs follow the
     * same plain, Ko and En pattern. The class never picks one by language; callers choose which
     * getter to use.
     */
    @SerializedName("linkNm")
    private String linkName;
    @SerializedName("linkNmKo")
    private String linkNameKo;
    @SerializedName("linkNmEn")
    private String linkNameEn;
    /**
     * The flag keys usedFlg, mhdnFlg and ieSptFlg are kept as raw strings. Nothing here turns them
     * into booleans or checks their values.
     */
    @SerializedName("usedFlg")
    private String usedFlag;
    @SerializedName("mhdnFlg")
    private String mhdnFlag;
    @SerializedName("webUrl")
    private String webUrl;
    @SerializedName("webUrlKo")
    private String webUrlKo;
    @SerializedName("webUrlEn")
    private String webUrlEn;
    @SerializedName("mobileUrl")
    private String mobileUrl;
    @SerializedName("mobileUrlKo")
    private String mobileUrlKo;
    @SerializedName("mobileUrlEn")
    private String mobileUrlEn;
    @SerializedName("apiUrl")
    private String apiUrl;
    @SerializedName("chGer")
    private String chGer;
    @SerializedName("telNo")
    private String telNo;
    /**
     * Contact fields such as telNo and mail are free text and are not checked or formatted here.
     */
    @SerializedName("mail")
    private String mail;
    @SerializedName("rem")
    private String rem;
    @SerializedName("ttInfo")
    private String ttInfo;
    @SerializedName("icon")
    private String icon;
    @SerializedName("ieSptFlg")
    private String ieSptFlag;
    @SerializedName("target")
    private String target;
    @SerializedName("insDate")
    private String insDate;
    @SerializedName("insUser")
    private String insUser;
    @SerializedName("updDate")
    private String updateDate;
    @SerializedName("updUser")
    private String updateUser;

    // 카테고리 정보
    @SerializedName("cateId")
    private String categoryId;
    @SerializedName("cateNm")
    private String categoryName;
    @SerializedName("cateNmKo")
    private String categoryNameKo;
    @SerializedName("cateNmEn")
    private String categoryNameEn;
    /**
     * cateList is a String. If the server sends a JSON array or object under this key, Gson throws
     * instead of converting it, and the same holds for groups, users, groupSet, groupInfoList and
     * userInfoList.
     */
    @SerializedName("cateList")
    private String categoryList;

    @SerializedName("userId")
    private String userId;
    @SerializedName("linkType")
    private String linkType;
    @SerializedName("isMobile")
    private String mobileFlag;
    @SerializedName("groups")
    private String groups;
    @SerializedName("users")
    private String users;
    @SerializedName("groupSet")
    private String groupSet;
    @SerializedName("groupInfoList")
    private String groupInfoList;
    @SerializedName("userInfoList")
    private String userInfoList;
    /**
     * GrantedSvc is the only key that starts with a capital letter. Because matching is
     * case-sensitive, a payload spelling it grantedSvc leaves this field null.
     */
    @SerializedName("GrantedSvc")
    private String grantedService;

    @SerializedName("userQuickOrd")
    private String userQuickOrder;
    /**
     * The key is spelled userQuickGrent, and both the field and its getter keep that spelling.
     */
    @SerializedName("userQuickGrent")
    private String userQuickGrent;

    //페이징 정보
    @SerializedName("totalPages")
    private String totalPages;
    /**
     * The paging values mix types: totalPages, startPage, endPage, startRow and endRow are
     * strings, while currentPage, currentPageStart and currentPageEnd are ints. Comparing, for
     * example, currentPage 3 with endPage "5" needs the string parsed first.
     */
    @SerializedName("startPage")
    private String startPage ;
    @SerializedName("endPage")
    private String endPage;
    @SerializedName("startRow")
    private String startRow;
    @SerializedName("endRow")
    private String endRow;
    /**
     * Defaults to 0 when the key is absent, so a page number of 0 may mean either 0 or no value
     * sent.
     */
    @SerializedName("currentPage")
    private int currentPage;
    @SerializedName("currentPageStart")
    private int currentPageStart;
    @SerializedName("currentPageEnd")
    private int currentPageEnd;

    /**
     * Getters return fields as parsed, with no defaults or trimming, so any String key absent from
     * the payload gives null.
     */
    public String getApiUrl() {
        return apiUrl;
    }

    public String getCateId() {
        return categoryId;
    }

    public String getCateList() {
        return categoryList;
    }

    public String getCateNm() {
        return categoryName;
    }

    public String getCateNmEn() {
        return categoryNameEn;
    }

    public String getCateNmKo() {
        return categoryNameKo;
    }

    public String getChGer() {
        return chGer;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getCurrentPageEnd() {
        return currentPageEnd;
    }

    public int getCurrentPageStart() {
        return currentPageStart;
    }

    public String getEndPage() {
        return endPage;
    }

    public String getEndRow() {
        return endRow;
    }

    /**
     * Returns the field filled from the capitalised GrantedSvc key.
     */
    public String getGrantedSvc() {
        return grantedService;
    }

    public String getGroupInfoList() {
        return groupInfoList;
    }

    public String getGroupSet() {
        return groupSet;
    }

    public String getGroups() {
        return groups;
    }

    public String getIcon() {
        return icon;
    }

    public String getIeSptFlg() {
        return ieSptFlag;
    }

    public String getInsDate() {
        return insDate;
    }

    public String getInsUser() {
        return insUser;
    }

    /**
     * Returns the isMobile value as a String, not a boolean. A JSON true is stored by Gson as the
     * text "true".
     */
    public String getIsMobile() {
        return mobileFlag;
    }

    public String getLangKnd() {
        return langKind;
    }

    /**
     * Returns the int link id, which is 0 when the key is missing.
     */
    public int getLinkId() {
        return linkId;
    }

    public String getLinkNm() {
        return linkName;
    }

    public String getLinkNmEn() {
        return linkNameEn;
    }

    public String getLinkNmKo() {
        return linkNameKo;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getMail() {
        return mail;
    }

    public String getMhdnFlg() {
        return mhdnFlag;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getMobileUrlEn() {
        return mobileUrlEn;
    }

    public String getMobileUrlKo() {
        return mobileUrlKo;
    }

    public String getRem() {
        return rem;
    }

    public String getScvCode() {
        return scvCode;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getStartPage() {
        return startPage;
    }

    public String getStartRow() {
        return startRow;
    }

    public String getTarget() {
        return target;
    }

    public String getTelNo() {
        return telNo;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getTtInfo() {
        return ttInfo;
    }

    public String getUpdDate() {
        return updateDate;
    }

    public String getUpdUser() {
        return updateUser;
    }

    public String getUsedFlg() {
        return usedFlag;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserInfoList() {
        return userInfoList;
    }

    /**
     * Keeps the userQuickGrent key spelling, not a corrected form.
     */
    public String getUserQuickGrent() {
        return userQuickGrent;
    }

    public String getUserQuickOrd() {
        return userQuickOrder;
    }

    public String getUsers() {
        return users;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebUrlEn() {
        return webUrlEn;
    }

    public String getWebUrlKo() {
        return webUrlKo;
    }

    @Override
    public String toString() {
        // Output starts with MobileMenuList, not the class name, and each label uses the JSON key,
        // so a log line reads like the server payload. All fields are printed, including the
        // contact and user fields.
        return "MobileMenuList{" +
                "linkId=" + linkId +
                ", langKnd='" + langKind + '\'' +
                ", sortOrder='" + sortOrder + '\'' +
                ", scvCode='" + scvCode + '\'' +
                ", linkNm='" + linkName + '\'' +
                ", linkNmKo='" + linkNameKo + '\'' +
                ", linkNmEn='" + linkNameEn + '\'' +
                ", usedFlg='" + usedFlag + '\'' +
                ", mhdnFlg='" + mhdnFlag + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", webUrlKo='" + webUrlKo + '\'' +
                ", webUrlEn='" + webUrlEn + '\'' +
                ", mobileUrl='" + mobileUrl + '\'' +
                ", mobileUrlKo='" + mobileUrlKo + '\'' +
                ", mobileUrlEn='" + mobileUrlEn + '\'' +
                ", apiUrl='" + apiUrl + '\'' +
                ", chGer='" + chGer + '\'' +
                ", telNo='" + telNo + '\'' +
                ", mail='" + mail + '\'' +
                ", rem='" + rem + '\'' +
                ", ttInfo='" + ttInfo + '\'' +
                ", icon='" + icon + '\'' +
                ", ieSptFlg='" + ieSptFlag + '\'' +
                ", target='" + target + '\'' +
                ", insDate='" + insDate + '\'' +
                ", insUser='" + insUser + '\'' +
                ", updDate='" + updateDate + '\'' +
                ", updUser='" + updateUser + '\'' +
                ", cateId='" + categoryId + '\'' +
                ", cateNm='" + categoryName + '\'' +
                ", cateNmKo='" + categoryNameKo + '\'' +
                ", cateNmEn='" + categoryNameEn + '\'' +
                ", cateList='" + categoryList + '\'' +
                ", userId='" + userId + '\'' +
                ", linkType='" + linkType + '\'' +
                ", isMobile='" + mobileFlag + '\'' +
                ", groups='" + groups + '\'' +
                ", users='" + users + '\'' +
                ", groupSet='" + groupSet + '\'' +
                ", groupInfoList='" + groupInfoList + '\'' +
                ", userInfoList='" + userInfoList + '\'' +
                ", GrantedSvc='" + grantedService + '\'' +
                ", userQuickOrd='" + userQuickOrder + '\'' +
                ", userQuickGrent='" + userQuickGrent + '\'' +
                ", totalPages='" + totalPages + '\'' +
                ", startPage='" + startPage + '\'' +
                ", endPage='" + endPage + '\'' +
                ", startRow='" + startRow + '\'' +
                ", endRow='" + endRow + '\'' +
                ", currentPage=" + currentPage +
                ", currentPageStart=" + currentPageStart +
                ", currentPageEnd=" + currentPageEnd +
                '}';
    }
}
