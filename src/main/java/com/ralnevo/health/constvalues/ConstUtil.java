/*
 * Builds the app's server endpoint URLs once, at class initialization, by appending a path to a
 * base host. That host comes from the health.host system property or, if it is unset, from a debug
 * flag. Also holds image-host bases and a few status and key strings. Every field except isDebug
 * is public static and non-final, so values stay fixed only by convention. Each URL is
 * concatenated during initialization in declaration order, and reassigning HOST_URL afterwards
 * leaves the URLs already built unchanged.
 */
package com.ralnevo.health.constvalues;

public class ConstUtil {
    /**
     * A compile-time constant read only when HOST_URL is initialized; with false, the production
     * host is the default whenever health.host is not set.
     */
    private static final boolean isDebug = false;
    /**
     * These status strings each hold their own name as value, but they are non-final, so any code
     * could reassign them.
     */
    public static String NO_START = "NO_START";
    public static String HAS_START = "HAS_START";
    public static String HAS_FINISH = "HAS_FINISH";
    public static String TODAY_TASK = "TODAY_TASK";
    public static String LOGIN_USER_INFO = "userInfo";

    /**
     * A standalone base URL that does not depend on HOST_URL or any system property.
     */
    public static String wx = "http://wx.qlogo.cn/";

    /**
     * getProperty returns the supplied default only when health.images is absent, so a set but
     * empty property yields an empty base rather than the default.
     */
    public static String qiniu_picUrl = System.getProperty("health.images", "http://images.example/");
    // 七牛上传地址：为空时用七牛SDK自带的上传域名
    public static String qiniu_upHost = System.getProperty("qiniu.up");

    /**
     * Must stay declared above HOST_URL, because HOST_URL reads it by simple name, and a forward
     * reference by simple name to a static field does not compile.
     */
    public static String TEST_HOST_URL = "https://test.api.example/Admin/";
    public static String HOST_URL = System.getProperty("health.host", isDebug?TEST_HOST_URL:"https://api.example/Admin/");

    /**
     * The qualified ConstUtil.HOST_URL form would still compile if this line moved above HOST_URL,
     * but the field would then still be null and the URL would become "nullown/thirdRegister".
     */
    public static String LOGIN_URL = ConstUtil.HOST_URL + "own/thirdRegister";

    //注册选项接口
    public static String registerList = ConstUtil.HOST_URL + "own/registerList";

    //审核安卓
    public static String shAndiord = ConstUtil.HOST_URL + "config/shAndiord";
    //登录
    public static String testlogin = HOST_URL + "own/login";

    // 注册
    public static String register = HOST_URL + "own/register";

    // 课程列表
    public static String courseList = HOST_URL + "course/courselist";
    // 课程讨论列表
    public static String courseDiscussionList = HOST_URL + "course/courseDiscussionList";
    // 课程详情
    public static String courseDetail = HOST_URL + "course/courseDetail";
    /**
     * Consult endpoints, built like the others by appending a path under the consult segment to
     * HOST_URL.
     */
    public static String consultlist = HOST_URL + "consult/consultlist";
    public static String consultCreate = HOST_URL + "consult/consultCreate";
    public static String consultCpartakCreate = HOST_URL + "consult/consultCpartakCreate";
    // 报名接口
    public static String apply = HOST_URL + "course/apply";

    // 获取验证码
    public static String getidentify = HOST_URL + "own/getidentify?telnumber=";
    // 绑定手机号码
    public static String tel = HOST_URL + "own/tel";
    // 修改手机号码
    public static String uptel = HOST_URL + "own/uptel";
    // ============== 个人信息==========
    public static String info = HOST_URL + "own/info";

    // ============== 动态图片==========
    public static String trendpicture = HOST_URL + "trends/trendpicture";

    // ============== 被回复讨论列表（圈子）==========
    public static String replylist = HOST_URL + "own/replylist";
    // ============== 被赞列表（圈子）==========
    public static String favoritelist = HOST_URL + "own/favoritelist";
    // ============== 关注按钮接口==========
    public static String attention = HOST_URL + "fans/attention";
    // ============== 关注列表==========
    public static String fans = HOST_URL + "fans/fans";
    // ============== 动态详情接口==========
    public static String trendDetail = HOST_URL + "trends/detail";
    // ============== 动态删除接口==========
    public static String trendDelete = HOST_URL + "trends/trendDelete";
    // ============== 讨论接口==========
    public static String commentCreate = HOST_URL + "trends/commentCreate";
    // ============== 讨论参于人数接口==========
    public static String cpartakCreate = HOST_URL + "trends/cpartakCreate";

    // ============== 赞接口==========
    public static String favoriteCreate = HOST_URL + "trends/favoriteCreate";
    // ============== 去赞接口==========
    public static String delefavorite = HOST_URL + "trends/delefavorite";
    // ============== 动态发布接口==========
    public static String trendCreate = HOST_URL + "trends/trendCreate";

    // ============== 老师课程查询班级学生接口==========
    public static String studentlistT = HOST_URL + "course/studentlistT";

    // 查询好友详情
    public static String friendInfo = HOST_URL + "friend/info";
    // 查询好友训练列表
    public static String friendCourse = HOST_URL + "course/friendCourse";
    // 查询好友课程总结
    public static String finish = HOST_URL + "course/finish";

    // ============== 好友动态==========
    public static String trendfriendpicture = HOST_URL + "trends/trendfriendpicture";

    // ============== 粉丝关注接口==========
    public static String fansCreate = HOST_URL + "fans/fansCreate";
    // ============== 粉丝取消关注==========
    public static String delefans = HOST_URL + "fans/delefans";
    // ============== 热门推荐列表==========
    public static String trendsList = HOST_URL + "trends/trendsList";
    // ============== 关注推荐列表==========
    public static String fansTrendsList = HOST_URL + "trends/fansTrendsList";
    // ============== 课程讨论评论查询列表==========
    public static String courseCommentList = HOST_URL + "course/courseCommentList";
    // ============== 课程讨论评论接口==========
    public static String courseCommentCreate = HOST_URL + "course/courseCommentCreate";
    // ============== 课程讨论参于人数接口==========
    public static String courseCpartakCreate = HOST_URL + "course/courseCpartakCreate";
    // ============== 七牛token令牌==========
    public static String setToken = HOST_URL + "QiNiuToken/setToken2";
    // ============== 新增课程讨论接口==========
    public static String courseDiscussionCreate = HOST_URL + "course/courseDiscussionCreate";
    // ============== 我的主页:全部讨论列表接口==========
    public static String allDiscussionList = HOST_URL + "course/allDiscussionList";

    // ============== 我的主页接口==========
    public static String myInfo_detail = HOST_URL + "own/detail";
    // ============== 我的主页修改接口==========
    public static String myInfo_modifyinfo = HOST_URL + "own/modifyinfo";
    // ============== 用户课程评分==========
    public static String coursetakeCreate = HOST_URL + "course/coursetakeCreate";
    // ============== 俱乐部圈子列表查询接口==========
    public static String clubpostsList = HOST_URL + "club/clubpostsList";
    // ============== 俱乐部加入接口==========
    public static String clubmemberCreate = HOST_URL + "club/clubmemberCreate";
    // ============== 俱乐部退出接口==========
    public static String clubmembermydele = HOST_URL + "club/clubmembermydele";
    // ============== 俱乐部圈子文章发布接口==========
    public static String clubpostsCreate = HOST_URL + "club/clubpostsCreate";
    // ============== 俱乐部帖子详情页入口==========
    public static String clubpostsDetail = HOST_URL + "club/clubpostsDetail";
    // ============== 俱乐部发布评论接口==========
    public static String clubpostsCommentCreate = HOST_URL + "club/clubpostsCommentCreate";
    // ============== 俱乐部帖子赞人数==========
    public static String clubpostsCpartakCreate = HOST_URL + "club/clubpostsCpartakCreate";
    // ============== 俱乐部圈子成员列表==========
    public static String clubmemberlist = HOST_URL + "club/clubmemberlist";

    /**
     * Club endpoints sharing the club segment; each is a plain path with no query string, so any
     * parameters must be supplied by the caller.
     */
    public static String clubadminCreate = HOST_URL + "club/clubadminCreate";
    public static String clubadmindele = HOST_URL + "club/clubadmindele";
    public static String clubgag = HOST_URL + "club/clubgag";
    public static String clubgagdele = HOST_URL + "club/clubgagdele";
    public static String clubmemberdele = HOST_URL + "club/clubmemberdele";
    public static String clubadmincancel = HOST_URL + "club/clubadmincancel";

    /**
     * One own-segment and one course-segment endpoint, both derived from HOST_URL in the same way
     * as the rest.
     */
    public static String myDetail = HOST_URL + "own/myDetail";
    public static String courseDiscussiondele = HOST_URL + "course/courseDiscussiondele";

    // ============== 获取提示红点==========
    public static String notreadnum = HOST_URL + "own/notreadnum";
    // ==============获取好友详情==========
    public static String frienddetail = HOST_URL + "own/frienddetail";

    // 我参与的课程
    public static String myInvolvedCourse = HOST_URL + "course/myInvolvedCourse";


    // 动态的点赞列表
    public static String trends_favoriteList = HOST_URL + "trends/favoriteList";

    // 粉丝->我关注的
    public static String friendattention = HOST_URL + "fans/friendattention";

    // 粉丝->关注我的
    public static String friendfans = HOST_URL + "fans/friendfans";

    //食物列表
    public static String sign_foodsList = HOST_URL + "sign/foodsList";
    //运动列表
    public static String sign_sportList = HOST_URL + "sign/sportList";
    //标签列表
    public static String sign_tagList = HOST_URL + "sign/tagList";
    //打卡列表
    public static String trendsSignList = HOST_URL + "trends/trendsSignList";

    //举报接口
    public static String complaintsCreate = HOST_URL + "complaints/complaintsCreate";

    //饮食日志列表
    public static String journalList = HOST_URL + "sign/journalList";
    //饮食日志接口
    public static String journal = HOST_URL + "sign/journl";
    //体重列表
    public static String weightList = HOST_URL + "sign/weightList";
    //体重数据接口
    public static String weight = HOST_URL + "sign/weight";


    //俱乐部
    //我的圈子
    public static String clubMyList = HOST_URL + "club/clubMyList";
    //推荐圈子
    public static String clubRecommendList = HOST_URL + "club/clubRecommendList";
    /**
     * Lies in the club segment next to the other club list endpoints and depends only on HOST_URL.
     */
    public static String clubSign = HOST_URL + "club/clubSign";
    //帖子删除
    public static String clubpostsdele = HOST_URL + "club/clubpostsdele";
    //精选选项网页接口
    public static String clubHtmlAdd = HOST_URL + "club/clubHtmlAdd";

    //课程
    public static String clubChoice = HOST_URL + "club/clubChoice";
    //自定义选项
    public static String clubChoiceCustom = HOST_URL + "club/clubChoiceCustom";
    //点亮勋章
    public static String clubStar = HOST_URL + "club/clubStar";
    //申请选项网页接口
    public static String clubapplyAdd = HOST_URL + "club/clubapplyAdd";
    //课程
    public static String clubCourse = HOST_URL + "club/clubCourse";

    //我参与的课程
    public static String courseInvolved = HOST_URL + "course/courseInvolved";
    //推荐
    public static String courseRecommend = HOST_URL + "course/courseRecommend";
    //我的课程
    public static String myCourse = HOST_URL + "course/myCourse";
    //课程总结接口
    public static String finishT = HOST_URL + "course/finishT";

    //圈子推荐接口
    public static String recommend = HOST_URL + "trends/recommend";
    //热门推荐自定义接口
    public static String trendsChoice = HOST_URL + "trends/trendsChoice";
    //推荐主页
    public static String recommendList = HOST_URL + "trends/recommendList";
    //推荐选择
    public static String topicList = HOST_URL + "config/topicList";
    //俱乐部主页
    public static String club = HOST_URL + "club/club";

    //        获取系统消息列表接口
    public static String systemMessage = HOST_URL + "own/systemList";

    //        他人身体数据
    public static String otherBody = HOST_URL + "own/otherBody";

    //        他人身体数据列表
    public static String otherBodyList = HOST_URL + "own/otherBodyList";


    //修改历史身体数据

    public static String ModifyData = HOST_URL + "sign/updateWeight";


}
