/*
 * Central table of server endpoint and web page address templates, all built by string
 * concatenation on one host value. Templates with positional placeholders such as %1$s are meant
 * to be filled with String.format, where each index picks the argument in that position, so an
 * argument can appear in any order in the query. The API constants share the /api/ prefix, the
 * login constants sit directly under the host, and the web page constants share the same host
 * through WEB_HOST.
 */
package com.valrotec.data;

public final class ApiUrls {

    /**
     * Not final, but every derived constant below is computed once when the class initializes, so
     * assigning HOST later changes none of them.
     */
    public static String HOST = "http://m.app.novel.example";
    public static final String API_URL = HOST + "/api/";
    /**
     * Expects three format arguments: user id, device info and IP address, in that order.
     */
    public static final String ACTIVE_STATISTICS_URL = API_URL + "app_active_statistics?action=open_app&uid=%1$s&device_info=%2$s&ip=%3$s";
    public static final String BOOK_INFO_API_URL = API_URL + "getBookInfo?action=getBookInfo&bid=%1$s";
    //获取推荐书籍
    public static final String RECOMMENDED_BOOKS_URL = API_URL + "getRecommendedBooks?action=getRecommendedBooks";
    /**
     * Takes book id, page number and page size; the caller chooses the paging.
     */
    public static final String BOOK_DIRECTORY_URL = API_URL + "getBookDirectory?action=getBookDirectory&bid=%1$s&page=%2$s&pageSize=%3$s";
    public static final String BOOKCASE_DIRECTORY_URL = API_URL + "getBookCaseDirectory?action=getBookCaseDirectory&userToken=%1$s&page=%2$s&pageSize=%3$s&uid=%4$s";
    /**
     * The operation type comes from the caller here, while ADD_TO_BOOKCASE_URL hits the same
     * endpoint with otype fixed to 1 and no cid.
     */
    public static final String BOOKCASE_OPERATION_URL = API_URL + "operationBookCase?action=operationBookCase&userToken=%1$s&bid=%2$s&cid=%3$s&otype=%4$s&uid=%5$s";
    /**
     * Six arguments in order: book id, chapter id, user token, channel name, btype and subscribe.
     */
    public static final String CHAPTER_CONTENT_URL = API_URL + "getBookChapterContent?action=getBookChapterContent&bid=%1$s&cid=%2$s&userToken=%3$s&channelName=%4$s&btype=%5$s&subscribe=%6$s";
    /**
     * Rooted at HOST rather than API_URL, so it resolves under /login/ instead of /api/; eight
     * positional arguments.
     */
    public static final String OAUTH_LOGIN_URL = HOST + "/login/user_oauth?action=user_oauth&openid=%1$s&token=%2$s&oType=%3$s&busername=%4$s&avatar=%5$s&gender=%6$s&chanleid=%7$s&unionid=%8$s";
    public static final String ADD_TO_BOOKCASE_URL = API_URL + "operationBookCase?action=operationBookCase&userToken=%1$s&bid=%2$s&otype=1&uid=%3$s";
    /**
     * Same login endpoint as OAUTH_LOGIN_URL, but with oType fixed to 4 and only user name and
     * password as arguments.
     */
    public static final String PASSWORD_LOGIN_URL = HOST + "/login/user_oauth?action=user_oauth&userName=%1$s&userPassword=%2$s&oType=4";
    public static final String NEW_VERSION_URL = API_URL + "getNewVersion?action=getNewVersion&channelName=%1$s&versionId=%2$s";
    public static final String FONT_LIST_URL = API_URL + "getFontList?action=getFontList";
    public static final String SHARE_STATISTICS_URL = API_URL + "share_statistics?action=share_statistics&bid=%1$s&share_type=%2$s&platform=app&uid=%3$s";
    public static final String ADD_FONT_DOWNLOAD_URL = API_URL + "addFontDownloadNum?action=addFontDownloadNum&fid=%1$s";
    public static final String MY_FORUM_REPLY_URL = API_URL + "getMyForumReply?action=getMyForumReply&userToken=%1$s&preTime=%2$s&uid=%3$s";
    public static final String USER_INFO_URL = API_URL + "getUserInfo?action=getUserInfo&userToken=%1$s&is_app=1";
    /**
     * Has no query string or placeholders, so it needs no String.format call.
     */
    public static final String ADD_FEEDBACK_URL = API_URL + "addUserFeedback";
    public static final String USER_FEEDBACK_URL = API_URL + "getUserFeedback?action=getUserFeedback&userToken=%1$s&timeafter=%2$s&uid=%3$s";
    public static final String SAVE_AVATAR_URL = API_URL + "saveavatar";
    public static final String APPLY_AUTHOR_URL = API_URL + "creation/applyAuthor?action=applyAuthor&userToken=%1$s&busername=%2$s&intro=%3$s&telphone=%4$s&userofqq=%5$s&uid=%6$s";
    public static final String AUTHOR_WORKS_URL = API_URL + "creation/getAuthorWorks?action=getAuthorWorks&page=%1$s&pageSize=%2$s&userToken=%3$s&uid=%4$s";
    public static final String BOOK_CLASS_URL = API_URL + "creation/getBookClass?action=getBookClass&uid=%1$s";
    public static final String BOOK_LABEL_URL = API_URL + "creation/getBookLable?action=getBookLable&uid=%1$s";
    public static final String ADD_AUTHOR_WORKS_URL = API_URL + "creation/addAuthorWorks";
    /**
     * Page is fixed to 1 with a page size of 8000, so one request asks for the whole volume list.
     */
    public static final String VOLUME_URL = API_URL + "creation/getVolume?action=getVolume&userToken=%1$s&bid=%2$s&page=1&pageSize=8000&uid=%3$s";
    public static final String ADD_VOLUME_URL = API_URL + "creation/addVolume";
    public static final String EDIT_VOLUME_URL = API_URL + "creation/editVolume";
    public static final String DEL_VOLUME_URL = API_URL + "creation/delVolume";
    public static final String ADD_CHAPTER_URL = API_URL + "creation/addChapter";
    public static final String RELEASE_CHAPTER_URL = API_URL + "creation/releasechapter";
    public static final String DEL_CHAPTER_URL = API_URL + "creation/delChapter";
    public static final String MOVE_CHAPTER_URL = API_URL + "creation/movechapter";
    public static final String DRAFT_CONTENT_URL = API_URL + "creation/getDraftContent?action=getDraftContent&userToken=%1$s&bid=%2$s&cid=%3$s&uid=%4$s";
    public static final String EDIT_CHAPTER_URL = API_URL + "creation/editchapter";
    public static final String EDIT_AUTHOR_WORKS_URL = API_URL + "creation/editAuthorWorks";

    /**
     * WEB_HOST and WEB_ROOT both equal HOST, so the web pages and the API share one host.
     */
    public static final String WEB_HOST = HOST;
    public static final String WEB_ROOT = WEB_HOST;
    public static final String HELP_PAGE_URL = WEB_HOST + "/help";
    public static final String ABOUT_PAGE_URL = WEB_HOST + "/about";
    public static final String ACCOUNT_PAGE_URL = WEB_HOST + "/account";
    public static final String RECHARGE_PAGE_URL = WEB_HOST + "/recharge";
    /**
     * The book id goes into the path itself, not into a query parameter.
     */
    public static final String BOOK_DETAIL_URL = WEB_HOST + "/detail/%1$s";
    public static final String MY_COMMENT_PAGE_URL = WEB_HOST + "/mycomment?preTime=%1$s";
    public static final String MONTHLY_PAGE_URL = WEB_HOST + "/monthly";
    public static final String SEARCH_PAGE_URL = WEB_HOST + "/SearchCenter";
    public static final String NOTICE_PAGE_URL = WEB_HOST + "/webSite/side/notice.aspx";
    public static final String PERSONAL_CENTER_URL = WEB_HOST + "/personalcenter";
    /**
     * Takes the book id first and the chapter id second; type=1 is fixed.
     */
    public static final String READER_COMMENT_PAGE_URL = WEB_HOST + "/comment/reader?type=1&bid=%1$s&cid=%2$s";
    public static final String AUTHOR_OPERATOR_PAGE_URL = WEB_HOST + "/author-operator?uid=%1$s&from=user_center";

    /**
     * Same template as BOOK_DETAIL_URL, so both format the same way.
     */
    public static final String BOOK_DETAIL_URL_ALIAS = BOOK_DETAIL_URL;
}
