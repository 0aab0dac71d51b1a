/*
 * Lists the tracking categories, each with the label string that UvTracker passes to
 * ErrorLogger.trackEventWithLabel as the event name. UvTracker also builds its SharedPreferences
 * keys and notification ids from ordinal(), so inserting, removing or reordering constants shifts
 * stored "already tracked" flags onto other events. Several constants share a label and are
 * reported under the same name, yet their ordinals and stored flags stay separate.
 */
package app.analytics;

public enum TrackEvent {

    IAP_BottomTab("底部tab点击量3.20"),
    IAP_ProbLoss("问题流程流失情况3.20"),
    IAP_PayFirst("首次进入plan销售情况3.20"),
    IAP_PlanEntryPay("plan页大卡片销售情况3.20"),
    IAP_StrEntryPay("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay2("付费运动自动弹出销售情况3.20"),
    IAP_StrListPay("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay2("付费运动手动点击start销售情况3.20"),
    IAP_CalEntryPay("日历图标自动弹出销售情况3.20"),
    IAP_CalListPay("日历图标手动点击start销售情况3.20"),
    IAP_PlanChangePay("更改plan销售情况3.20"),
    IAP_SettingPay("设置页销售情况3.20"),
    IAP_RemoveAdPay("去广告3.20"),
    PL_UserInfo("用户画像"),

    IAP_StrEntryPay3("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay4("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay5("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay6("付费运动自动弹出销售情况3.20"),
    IAP_StrListPay3("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay4("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay5("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay6("付费运动手动点击start销售情况3.20"),

    IAP_PayFirstJustYear("首次进入plan销售情况-仅年付iap5.22"),
    IAP_CountDownPayJustYear("挽留弹窗-仅年付iap5.22"),
    IAP_CountDownPay("挽留弹窗-年月终身制iap5.22"),
    IAP_AfterCDPay("限时折扣后销售情况5.22"),
    IAP_PurchaseClass("订阅课程"),
    IAP_CdFromClose("从首次返回弹窗Iap"),
    Uv_NewRate("新老邀请评分"),
    Uv_AbDailyData("概率到Daily用户数据"),
    Uv_AbDailyNewEntryNo("未增加入口"),
    Uv_AbDailyNewEntryYes("已增加入口"),
    Uv_TodayNewPage("首页改版【AB】"),
    Uv_EditStepGuide("编辑步数引导"),
    Uv_WidgetClick("widget_click"),
    Uv_WidgetUser("widget_user"),
    /**
     * Upper bound used by fromIndex; it is excluded from the valid range, so new constants must go
     * above it.
     */
    FbCategoryMax(""),
    ;

    public final String label;

    /**
     * Filled lazily on the first fromIndex call, so values() is cloned only once rather than on
     * every lookup.
     */
    private static TrackEvent[] cachedValues = null;

    /**
     * Maps an ordinal back to its constant. It returns null for any index below IAP_BottomTab's
     * ordinal (0) or at or beyond FbCategoryMax's ordinal. For example, fromIndex(0) gives
     * IAP_BottomTab, while fromIndex(FbCategoryMax.ordinal()) and fromIndex(-1) give null.
     */
    public static TrackEvent fromIndex(int index) {
        if (cachedValues == null) {
            cachedValues = TrackEvent.values();
        }
        if (index < FbCategoryMax.ordinal() && index >= IAP_BottomTab.ordinal()) {
            return cachedValues[index];
        }
        return null;
    }

    TrackEvent(String label) {
        this.label = label;
    }
    
}
