package com.ixrorel.middleware.net;

/**
 * 网络请求地址
 */
public class NetConstants {
    /**
     * Has no trailing slash, so every path appended to it must start with "/", otherwise the
     * segments would run together. changePassword repeats this host in its own literal rather than
     * building on BASE_URL, so editing this value does not move that endpoint.
     */
    public final static String BASE_URL = "http://exam-api.example/exam/api";
    /**
     * Points at a different host from BASE_URL; no constant in this class is built from it, so
     * changing it leaves every address here as it is.
     */
    public final static String BASE_URL1 = "http://oms-api.example/api";
    
    
	/**
	 * A complete image address, not an API path, and independent of both base URLs, so editing
	 * either base leaves it unchanged.
	 */
	public final static String sharepic = "http://cdn-assets.example/logo96.png";//分享logo
    
	/**
     * 获取微信openid
     */
    public final static String weixinaccesstoken = BASE_URL + "/wxuser/accesstoken";
    /**
     * 获取微信用户信息
     */
    public final static String getwxInfo = "https://api.weixin.qq.com/sns/userinfo";
    
    /**
     * 第三方登录
     */
    public final static String thirdlogin = BASE_URL + "/user/thirdlogin";
    
    /**
     * 首页导航列表
     */
    public final static String blinks = BASE_URL + "/home/blinks";
    
    /**
     * 获取个人信息
     */
    public final static String baseinfo = BASE_URL + "/user/baseinfo";
    
    /**
     * 登录
     */
    public final static String login = BASE_URL + "/user/login";

    /**
     * 验证手机号码是否发送成功
     */
    public final static String getcode = BASE_URL + "/common/checksend";
    
    /**
     * 手机号码是否注册
     */
    public final static String verify = BASE_URL + "/common/checkverify";
    
    // 用户注册
    public final static String register = BASE_URL + "/user/register";
    
    // 用户协议
    public final static String regprotocol = BASE_URL + "/common/regprotocol";
    
    // 忘记密码
    public final static String forgetpwd = BASE_URL + "/user/forgetpwd";
    
    // 首页轮播图
    public final static String homebanner = BASE_URL + "/product/bannerlist";
    
    // 获取导航图片
    public final static String homedatalist = BASE_URL + "/home/datalist";
    
    // 获取排行榜(通过做题数)
    public final static String rankByQuesCount = BASE_URL + "/home/rankByQuesCount";
    
    // 获取排行榜(通过正确率)
    public final static String rankByRightRate = BASE_URL + "/home/rankByRightRate";
    
    // 获取模拟试卷列表数据
    public final static String exampaperlist = BASE_URL + "/paper/exampaperlist";
    
    // 获取系统类型列表
    public final static String questypelist = BASE_URL + "/paper/questypelist";
    
    // 系统章节列表
    public final static String queslistbytype = BASE_URL + "/paper/queslistbytype";
    
    // 单元模拟练习试卷生成
    public final static String dailytest = BASE_URL + "/paper/dailytest";
    
    // 获取试卷的详细题目信息，包括题干、题目类型、选项、问题回答情况
    public final static String examdata = BASE_URL + "/paper/examdata";
    
    // 修改密码
    public final static String changepwd = BASE_URL + "/user/changepwd";
    
    // 修改密码1
    public final static String changePassword = "http://exam-api.example/exam/apifindu/v2_1/user/password";
    
    
    // 从用户中心直接进入答题，生成试卷
    public final static String errquestypelist = BASE_URL + "/paper/errquestypelist";
    
    // 从系统错题列表直接进行错题练习，生成试卷
    public final static String errqueslistbytype = BASE_URL + "/paper/errqueslistbytype";
    
    // 获取我的收藏试卷列表
    public final static String myfavorlist = BASE_URL + "/user/myfavorlist";
    
    // 获取我的试题收藏列表
    public final static String myfavorqueslist = BASE_URL + "/user/myfavorqueslist";
    
    // 添加试卷收藏/取消收藏
    public final static String paperfavor = BASE_URL + "/paper/paperfavor";
    
    // 添加试题收藏/取消收藏
    public final static String quesfavor = BASE_URL + "/paper/quesfavor";
    
    // 获取应用程序最新版本
    public final static String version = BASE_URL + "/common/version";
    
    // 手机绑定
    public final static String mobilemodify = BASE_URL + "/user/mobilemodify";
    
    // 用户登录注销
    public final static String logout = BASE_URL + "/user/logout";
    
    // 用户提交答案（提交做完题的试卷）
    public final static String submit = BASE_URL + "/paper/submit";
    
    // 查看正确答案
    public final static String quicksubmit = BASE_URL + "/paper/quicksubmit";
    
    // 直接添加笔记
    public final static String noteadd = BASE_URL + "/paper/noteadd";
    
    // 更新笔记
    public final static String noteupt = BASE_URL + "/paper/noteupt";
    
    // 删除笔记
    public final static String notedel = BASE_URL + "/paper/notedel";
    
    // 获取笔记列表
    public final static String notelist = BASE_URL + "/paper/notelist";
    
    // 降低笔记等级
    public final static String notelow = BASE_URL + "/paper/notelow";
    
    // 赞笔记
    public final static String noteagree = BASE_URL + "/paper/noteagree";
    
    // 获取当前某个答题详情
    public final static String answer_analyse = BASE_URL + "/paper/view";
    
    // 我的回收站
    public final static String quesrecovery = BASE_URL + "/paper/quesrecovery";
    
    // 获取搜索词列表信息
    public final static String searchdata = BASE_URL + "/paper/searchdata";
    
    // 获取当前参数配置信息
    public final static String getconfig = BASE_URL + "/common/getconfig";
    
    // 获取统一下载页面
    public final static String downloadPage = BASE_URL + "/common/download/001090000000";
}
