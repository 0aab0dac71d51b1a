/*
 * Defines a fixed set of analytics event keys as enum constants, each paired with a label string
 * that the constructor stores in the public final label field. Constants are grouped by screen or
 * purchase flow. Many groups repeat a pattern of show, click, success, failure, close and back
 * events. The same label text therefore recurs across groups, so only the constant itself or its
 * name() tells those events apart. Declaration order fixes ordinal() and the order of values(), so
 * inserting a constant shifts the ordinals of every constant after it.
 */
package app.analytics;

/**
 * Analytics event keys, each with a Chinese description label.
 *
 * <p>Several entries share the same label.</p>
 */
public enum AnalyticsEvent {

    // ------------------------------------------------------------------
    // BTab
    // ------------------------------------------------------------------
    IAP_BTab_1("1"),
    /**
     * Each BTab label is just the digit that ends its constant's name. This is the only group
     * whose labels hold no other text.
     */
    IAP_BTab_2("2"),
    IAP_BTab_3("3"),
    IAP_BTab_4("4"),

    // ------------------------------------------------------------------
    // PLoss
    // ------------------------------------------------------------------
    IAP_PLoss_Type("\u76ee\u6807"),             // 目标
    /**
     * Java resolves each Unicode escape to one character before parsing, so the label holds the
     * characters shown in the trailing comment. Editing an escape without its comment lets the two
     * drift apart.
     */
    IAP_PLoss_Time("\u953b\u70bc\u65f6\u957f"),  // 锻炼时长
    IAP_PLoss_Number("\u953b\u70bc\u9891\u7387"),// 锻炼频率
    /**
     * Unlike its neighbours, this label is plain ASCII text: the lower-cased last word of the
     * constant's name.
     */
    IAP_PLoss_Ready("ready"),
    /**
     * The label mixes an ASCII prefix with escaped characters. Its escapes differ from those in
     * the ShowIap labels of the Pay groups below, so it never equals them.
     */
    IAP_PLoss_ShowIap("iap\u9875\u9762"),         // iap页面

    // ------------------------------------------------------------------
    // Pay1
    // ------------------------------------------------------------------
    IAP_Pay1_Show("\u95ee\u9898\u6d41\u7a0b\u5c55\u793a\u91cf"),     // 问题流程展示量
    /**
     * The Enter and Finish labels are reused unchanged by PlanChgPay and PayFirstJYear, and the
     * Show label above is reused by PayFirstJYear. Grouping events by label alone would merge
     * those flows.
     */
    IAP_Pay1_Enter("\u8fdb\u5165\u95ee\u9898\u6d41\u7a0b"),           // 进入问题流程
    IAP_Pay1_Finish("\u5b8c\u6210\u95ee\u9898\u6d41\u7a0b"),          // 完成问题流程
    IAP_Pay1_ShowIap("iap\u5c55\u793a\u91cf"),                        // iap展示量
    /**
     * Pay1 is the only group whose Click, Suc and Fail sets cover all three plans, always in the
     * order Month, Year, Life.
     */
    IAP_Pay1_ClickMonth("\u70b9\u51fb\u6708\u8ba2\u9605"),            // 点击月订阅
    IAP_Pay1_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),             // 点击年订阅
    IAP_Pay1_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),       // 点击终身订阅
    /**
     * Each Suc label and the Fail label for the same plan share their leading escapes and differ
     * only in the final two escaped characters.
     */
    IAP_Pay1_SucMonth("\u6708\u8ba2\u9605\u6210\u529f"),              // 月订阅成功
    IAP_Pay1_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),               // 年订阅成功
    IAP_Pay1_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),         // 终身订阅成功
    IAP_Pay1_FailMonth("\u6708\u8ba2\u9605\u5931\u8d25"),             // 月订阅失败
    IAP_Pay1_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),              // 年订阅失败
    IAP_Pay1_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),        // 终身订阅失败
    /**
     * Close and Back have distinct labels. Every later group that ends with these two constants
     * reuses exactly this pair of labels.
     */
    IAP_Pay1_Close("\u5173\u95ed\u9875\u9762"),                       // 关闭页面
    IAP_Pay1_Back("\u8fd4\u56de\u952e"),                              // 返回键

    // ------------------------------------------------------------------
    // PlanPay
    // ------------------------------------------------------------------
    IAP_PlanPay_Show("plan\u5927\u5361\u5c55\u793a\u91cf"),           // plan大卡展示量
    /**
     * PlanPay repeats the Pay1 labels for ShowIap and for the year and life events, but it has no
     * month constants. Only its Show label is unique to it.
     */
    IAP_PlanPay_ShowIap("iap\u5c55\u793a\u91cf"),                     // iap展示量
    IAP_PlanPay_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),          // 点击年订阅
    IAP_PlanPay_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),    // 点击终身订阅
    IAP_PlanPay_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),            // 年订阅成功
    IAP_PlanPay_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),      // 终身订阅成功
    IAP_PlanPay_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),           // 年订阅失败
    IAP_PlanPay_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),     // 终身订阅失败
    IAP_PlanPay_Close("\u5173\u95ed\u9875\u9762"),                    // 关闭页面
    IAP_PlanPay_Back("\u8fd4\u56de\u952e"),                           // 返回键

    // ------------------------------------------------------------------
    // StrEtyPay (付费运动)
    // ------------------------------------------------------------------
    IAP_StrEtyPay_Show("\u4ed8\u8d39\u8fd0\u52a8\u5c55\u793a\u91cf"),       // 付费运动展示量
    /**
     * Apart from Show, every StrEtyPay label equals the PlanPay label in the same position. These
     * events therefore differ only by constant name.
     */
    IAP_StrEtyPay_ShowIap("iap\u5c55\u793a\u91cf"),                         // iap展示量
    IAP_StrEtyPay_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),              // 点击年订阅
    IAP_StrEtyPay_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),        // 点击终身订阅
    IAP_StrEtyPay_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),                 // 年订阅成功
    IAP_StrEtyPay_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),           // 终身订阅成功
    IAP_StrEtyPay_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),                // 年订阅失败
    IAP_StrEtyPay_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),          // 终身订阅失败
    IAP_StrEtyPay_Close("\u5173\u95ed\u9875\u9762"),                         // 关闭页面
    IAP_StrEtyPay_Back("\u8fd4\u56de\u952e"),                                // 返回键

    // ------------------------------------------------------------------
    // StrListPay (运动列表)
    // ------------------------------------------------------------------
    IAP_StrListPay_Show("\u8fd0\u52a8\u5217\u8868\u5c55\u793a\u91cf"),      // 运动列表展示量
    /**
     * This ShowIap label adds two escaped characters after the shared ShowIap text. It does not
     * equal the ShowIap label of Pay1, PlanPay or StrEtyPay.
     */
    IAP_StrListPay_ShowIap("iap\u5c55\u793a\u91cf\u624b\u52a8"),             // iap展示量手动
    IAP_StrListPay_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),              // 点击年订阅
    IAP_StrListPay_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),        // 点击终身订阅
    IAP_StrListPay_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),                 // 年订阅成功
    IAP_StrListPay_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),           // 终身订阅成功
    IAP_StrListPay_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),                // 年订阅失败
    IAP_StrListPay_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),          // 终身订阅失败
    IAP_StrListPay_Close("\u5173\u95ed\u9875\u9762"),                         // 关闭页面
    IAP_StrListPay_Back("\u8fd4\u56de\u952e"),                                // 返回键

    // ------------------------------------------------------------------
    // CalEtyPay
    // ------------------------------------------------------------------
    IAP_CalEtyPay_ShowIap("iap\u5c55\u793a\u91cf"),                            // iap展示量
    /**
     * CalEtyPay has no Show constant and opens at ShowIap. From there on, its labels match
     * StrEtyPay's position by position.
     */
    IAP_CalEtyPay_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),                 // 点击年订阅
    IAP_CalEtyPay_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),           // 点击终身订阅
    IAP_CalEtyPay_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),                    // 年订阅成功
    IAP_CalEtyPay_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),              // 终身订阅成功
    IAP_CalEtyPay_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),                   // 年订阅失败
    IAP_CalEtyPay_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),             // 终身订阅失败
    IAP_CalEtyPay_Close("\u5173\u95ed\u9875\u9762"),                            // 关闭页面
    IAP_CalEtyPay_Back("\u8fd4\u56de\u952e"),                                   // 返回键

    // ------------------------------------------------------------------
    // CalListPay
    // ------------------------------------------------------------------
    IAP_CalListPay_Show("\u8fd0\u52a8\u5217\u8868\u5c55\u793a\u91cf"),      // 运动列表展示量
    IAP_CalListPay_ShowIap("iap\u5c55\u793a\u91cf\u624b\u52a8"),             // iap展示量手动
    IAP_CalListPay_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),              // 点击年订阅
    IAP_CalListPay_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),        // 点击终身订阅
    IAP_CalListPay_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),                 // 年订阅成功
    IAP_CalListPay_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),           // 终身订阅成功
    IAP_CalListPay_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),                // 年订阅失败
    IAP_CalListPay_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),          // 终身订阅失败
    IAP_CalListPay_Close("\u5173\u95ed\u9875\u9762"),                         // 关闭页面
    IAP_CalListPay_Back("\u8fd4\u56de\u952e"),                                // 返回键

    // ------------------------------------------------------------------
    // PlanChgPay
    // ------------------------------------------------------------------
    IAP_PlanChgPay_Click("modify\u70b9\u51fb\u91cf"),          // modify点击量
    /**
     * From Enter onwards, PlanChgPay follows the Pay1 sequence without the month events. Its Click
     * label above starts with ASCII text and appears in no other group.
     */
    IAP_PlanChgPay_Enter("\u8fdb\u5165\u95ee\u9898\u6d41\u7a0b"),       // 进入问题流程
    IAP_PlanChgPay_Finish("\u5b8c\u6210\u95ee\u9898\u6d41\u7a0b"),      // 完成问题流程
    IAP_PlanChgPay_ShowIap("iap\u5c55\u793a\u91cf"),                     // iap展示量
    IAP_PlanChgPay_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),         // 点击年订阅
    IAP_PlanChgPay_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),   // 点击终身订阅
    IAP_PlanChgPay_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),           // 年订阅成功
    IAP_PlanChgPay_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),     // 终身订阅成功
    IAP_PlanChgPay_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),          // 年订阅失败
    IAP_PlanChgPay_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),    // 终身订阅失败
    IAP_PlanChgPay_Close("\u5173\u95ed\u9875\u9762"),                    // 关闭页面
    IAP_PlanChgPay_Back("\u8fd4\u56de\u952e"),                           // 返回键

    // ------------------------------------------------------------------
    // SettingPay
    // ------------------------------------------------------------------
    IAP_SettingPay_ShowIap("iap\u5c55\u793a\u91cf"),                              // iap展示量
    /**
     * SettingPay, like CalEtyPay, starts at ShowIap with no Show constant. Its nine labels equal
     * CalEtyPay's in the same order.
     */
    IAP_SettingPay_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),                   // 点击年订阅
    IAP_SettingPay_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8ba2\u9605"),             // 点击终身订阅
    IAP_SettingPay_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),                     // 年订阅成功
    IAP_SettingPay_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),               // 终身订阅成功
    IAP_SettingPay_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),                    // 年订阅失败
    IAP_SettingPay_FailLife("\u7ec8\u8eab\u8ba2\u9605\u5931\u8d25"),              // 终身订阅失败
    IAP_SettingPay_Close("\u5173\u95ed\u9875\u9762"),                             // 关闭页面
    IAP_SettingPay_Back("\u8fd4\u56de\u952e"),                                    // 返回键

    // ------------------------------------------------------------------
    // RemoveAdPay (去广告)
    // ------------------------------------------------------------------
    IAP_RemoveAdPay_Show("\u53bb\u5e7f\u544a\u5c55\u793a\u91cf"),       // 去广告展示量
    /**
     * RemoveAdPay keeps only three events. It records success as PaySuc, with no Year or Life
     * split, unlike the Suc names in the other groups.
     */
    IAP_RemoveAdPay_Click("\u70b9\u51fb\u91cf"),       // 点击量
    IAP_RemoveAdPay_PaySuc("\u4ed8\u6b3e\u4eba\u6570"),// 付款人数

    // ------------------------------------------------------------------
    // PayFirstJYear
    // ------------------------------------------------------------------
    IAP_PayFirstJYear_Show("\u95ee\u9898\u6d41\u7a0b\u5c55\u793a\u91cf"),   // 问题流程展示量
    /**
     * PayFirstJYear follows the Pay1 sequence with year events only. Its Show, Enter, Finish and
     * ShowIap labels are the same strings as Pay1's.
     */
    IAP_PayFirstJYear_Enter("\u8fdb\u5165\u95ee\u9898\u6d41\u7a0b"),         // 进入问题流程
    IAP_PayFirstJYear_Finish("\u5b8c\u6210\u95ee\u9898\u6d41\u7a0b"),        // 完成问题流程
    IAP_PayFirstJYear_ShowIap("iap\u5c55\u793a\u91cf"),                       // iap展示量
    IAP_PayFirstJYear_ClickYear("\u70b9\u51fb\u5e74\u8ba2\u9605"),           // 点击年订阅
    IAP_PayFirstJYear_SucYear("\u5e74\u8ba2\u9605\u6210\u529f"),              // 年订阅成功
    IAP_PayFirstJYear_FailYear("\u5e74\u8ba2\u9605\u5931\u8d25"),             // 年订阅失败
    IAP_PayFirstJYear_Close("\u5173\u95ed\u9875\u9762"),                      // 关闭页面
    IAP_PayFirstJYear_Back("\u8fd4\u56de\u952e"),                             // 返回键

    // ------------------------------------------------------------------
    // CdPay JYear
    // ------------------------------------------------------------------
    IAP_CdPay_JYear_All_Show("\u603b\u5c55\u793a\u91cf"),                             // 总展示量
    /**
     * Each All_ label begins with one escaped character that the other entries of this group lack,
     * and no All_ label has a hyphen suffix.
     */
    IAP_CdPay_JYear_All_ClickYear("\u603b\u5e74\u70b9\u51fb\u8d2d\u4e70"),             // 总年点击购买
    IAP_CdPay_JYear_All_ClickMonth("\u603b\u6708\u70b9\u51fb\u8d2d\u4e70"),            // 总月点击购买
    IAP_CdPay_JYear_All_SucYear("\u603b\u5e74\u8ba2\u9605\u6210\u529f"),               // 总年订阅成功
    IAP_CdPay_JYear_All_SucMonth("\u603b\u6708\u8ba2\u9605\u6210\u529f"),              // 总月订阅成功
    /**
     * From here on, each label is an action part, a hyphen, then a suffix. The four constants of
     * each First, Plan, Change, StrEntry and Setting block (ClickYear, ClickMonth, SucYear,
     * SucMonth) share one suffix.
     */
    IAP_CdPay_JYear_First_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-\u9996\u6b21\u8fdb\u5165plan"),     // 点击年购买-首次进入plan
    IAP_CdPay_JYear_First_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-\u9996\u6b21\u8fdb\u5165plan"),    // 点击月购买-首次进入plan
    IAP_CdPay_JYear_First_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-\u9996\u6b21\u8fdb\u5165plan"),      // 年订阅成功-首次进入plan
    IAP_CdPay_JYear_First_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-\u9996\u6b21\u8fdb\u5165plan"),     // 月订阅成功-首次进入plan
    IAP_CdPay_JYear_Plan_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-plan\u9875\u5927\u5361\u7247"),     // 点击年购买-plan页大卡片
    IAP_CdPay_JYear_Plan_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-plan\u9875\u5927\u5361\u7247"),    // 点击月购买-plan页大卡片
    IAP_CdPay_JYear_Plan_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-plan\u9875\u5927\u5361\u7247"),      // 年订阅成功-plan页大卡片
    IAP_CdPay_JYear_Plan_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-plan\u9875\u5927\u5361\u7247"),     // 月订阅成功-plan页大卡片
    /**
     * Change constants use the ASCII suffix modify, the same word PlanChgPay's Click label starts
     * with. The constant name says Change while the label says modify.
     */
    IAP_CdPay_JYear_Change_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-modify"),        // 点击年购买-modify
    IAP_CdPay_JYear_Change_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-modify"),       // 点击月购买-modify
    IAP_CdPay_JYear_Change_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-modify"),          // 年订阅成功-modify
    IAP_CdPay_JYear_Change_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-modify"),         // 月订阅成功-modify
    IAP_CdPay_JYear_StrEntry_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-\u4ed8\u8d39\u8fd0\u52a8"),    // 点击年购买-付费运动
    IAP_CdPay_JYear_StrEntry_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-\u4ed8\u8d39\u8fd0\u52a8"),   // 点击月购买-付费运动
    IAP_CdPay_JYear_StrEntry_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-\u4ed8\u8d39\u8fd0\u52a8"),     // 年订阅成功-付费运动
    IAP_CdPay_JYear_StrEntry_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-\u4ed8\u8d39\u8fd0\u52a8"),    // 月订阅成功-付费运动
    /**
     * The Setting suffix is ASCII text followed by one escaped character. It is the only block
     * suffix here that mixes the two.
     */
    IAP_CdPay_JYear_Setting_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-setting\u9875"),  // 点击年购买-setting页
    IAP_CdPay_JYear_Setting_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-setting\u9875"), // 点击月购买-setting页
    IAP_CdPay_JYear_Setting_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-setting\u9875"),    // 年订阅成功-setting页
    IAP_CdPay_JYear_Setting_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-setting\u9875"),   // 月订阅成功-setting页

    // ------------------------------------------------------------------
    // CdPay
    // ------------------------------------------------------------------
    IAP_CdPay_All_Show("\u603b\u5c55\u793a\u91cf"),                           // 总展示量
    /**
     * Each CdPay label equals the CdPay JYear label in the same position. Only the _JYear part of
     * the constant name separates the two sets.
     */
    IAP_CdPay_All_ClickYear("\u603b\u5e74\u70b9\u51fb\u8d2d\u4e70"),           // 总年点击购买
    IAP_CdPay_All_ClickMonth("\u603b\u6708\u70b9\u51fb\u8d2d\u4e70"),          // 总月点击购买
    IAP_CdPay_All_SucYear("\u603b\u5e74\u8ba2\u9605\u6210\u529f"),             // 总年订阅成功
    IAP_CdPay_All_SucMonth("\u603b\u6708\u8ba2\u9605\u6210\u529f"),            // 总月订阅成功
    IAP_CdPay_First_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-\u9996\u6b21\u8fdb\u5165plan"),   // 点击年购买-首次进入plan
    IAP_CdPay_First_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-\u9996\u6b21\u8fdb\u5165plan"),  // 点击月购买-首次进入plan
    IAP_CdPay_First_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-\u9996\u6b21\u8fdb\u5165plan"),    // 年订阅成功-首次进入plan
    IAP_CdPay_First_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-\u9996\u6b21\u8fdb\u5165plan"),   // 月订阅成功-首次进入plan
    IAP_CdPay_Plan_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-plan\u9875\u5927\u5361\u7247"),   // 点击年购买-plan页大卡片
    IAP_CdPay_Plan_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-plan\u9875\u5927\u5361\u7247"),  // 点击月购买-plan页大卡片
    IAP_CdPay_Plan_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-plan\u9875\u5927\u5361\u7247"),    // 年订阅成功-plan页大卡片
    IAP_CdPay_Plan_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-plan\u9875\u5927\u5361\u7247"),   // 月订阅成功-plan页大卡片
    IAP_CdPay_Change_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-modify"),      // 点击年购买-modify
    IAP_CdPay_Change_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-modify"),     // 点击月购买-modify
    IAP_CdPay_Change_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-modify"),        // 年订阅成功-modify
    IAP_CdPay_Change_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-modify"),       // 月订阅成功-modify
    IAP_CdPay_StrEntry_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-\u4ed8\u8d39\u8fd0\u52a8"),   // 点击年购买-付费运动
    IAP_CdPay_StrEntry_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-\u4ed8\u8d39\u8fd0\u52a8"),  // 点击月购买-付费运动
    IAP_CdPay_StrEntry_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-\u4ed8\u8d39\u8fd0\u52a8"),    // 年订阅成功-付费运动
    IAP_CdPay_StrEntry_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-\u4ed8\u8d39\u8fd0\u52a8"),   // 月订阅成功-付费运动
    IAP_CdPay_Setting_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-setting\u9875"),  // 点击年购买-setting页
    IAP_CdPay_Setting_ClickMonth("\u70b9\u51fb\u6708\u8d2d\u4e70-setting\u9875"), // 点击月购买-setting页
    IAP_CdPay_Setting_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-setting\u9875"),    // 年订阅成功-setting页
    IAP_CdPay_Setting_SucMonth("\u6708\u8ba2\u9605\u6210\u529f-setting\u9875"),   // 月订阅成功-setting页

    // ------------------------------------------------------------------
    // After CdPay
    // ------------------------------------------------------------------
    IAP_After_CdPay_All_Show("\u603b\u5c55\u793a\u91cf"),                             // 总展示量
    /**
     * After_CdPay repeats the CdPay layout without the First block, and Life takes the place of
     * Month throughout. Its All_Show label and every year label equal the CdPay ones.
     */
    IAP_After_CdPay_All_ClickYear("\u603b\u5e74\u70b9\u51fb\u8d2d\u4e70"),           // 总年点击购买
    /**
     * Life labels use two escaped characters where Month labels use one. For example,
     * All_ClickMonth's label is 6 characters long and All_ClickLife's is 7.
     */
    IAP_After_CdPay_All_ClickLife("\u603b\u7ec8\u8eab\u70b9\u51fb\u8d2d\u4e70"),     // 总终身点击购买
    IAP_After_CdPay_All_SucYear("\u603b\u5e74\u8ba2\u9605\u6210\u529f"),             // 总年订阅成功
    IAP_After_CdPay_All_SucLife("\u603b\u7ec8\u8eab\u8ba2\u9605\u6210\u529f"),       // 总终身订阅成功
    /**
     * Plan, Change, StrEntry and Setting keep the same hyphen suffixes as in CdPay. Only the
     * action part before the hyphen changes for life events.
     */
    IAP_After_CdPay_Plan_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-plan\u9875\u5927\u5361\u7247"),     // 点击年购买-plan页大卡片
    IAP_After_CdPay_Plan_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8d2d\u4e70-plan\u9875\u5927\u5361\u7247"), // 点击终身购买-plan页大卡片
    IAP_After_CdPay_Plan_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-plan\u9875\u5927\u5361\u7247"),     // 年订阅成功-plan页大卡片
    IAP_After_CdPay_Plan_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f-plan\u9875\u5927\u5361\u7247"), // 终身订阅成功-plan页大卡片
    IAP_After_CdPay_Change_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-modify"),        // 点击年购买-modify
    IAP_After_CdPay_Change_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8d2d\u4e70-modify"),  // 点击终身购买-modify
    IAP_After_CdPay_Change_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-modify"),          // 年订阅成功-modify
    IAP_After_CdPay_Change_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f-modify"),    // 终身订阅成功-modify
    IAP_After_CdPay_StrEntry_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-\u4ed8\u8d39\u8fd0\u52a8"),   // 点击年购买-付费运动
    IAP_After_CdPay_StrEntry_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8d2d\u4e70-\u4ed8\u8d39\u8fd0\u52a8"), // 点击终身购买-付费运动
    IAP_After_CdPay_StrEntry_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-\u4ed8\u8d39\u8fd0\u52a8"),     // 年订阅成功-付费运动
    IAP_After_CdPay_StrEntry_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f-\u4ed8\u8d39\u8fd0\u52a8"), // 终身订阅成功-付费运动
    IAP_After_CdPay_Setting_ClickYear("\u70b9\u51fb\u5e74\u8d2d\u4e70-setting\u9875"),  // 点击年购买-setting页
    IAP_After_CdPay_Setting_ClickLife("\u70b9\u51fb\u7ec8\u8eab\u8d2d\u4e70-setting\u9875"), // 点击终身购买-setting页
    IAP_After_CdPay_Setting_SucYear("\u5e74\u8ba2\u9605\u6210\u529f-setting\u9875"),    // 年订阅成功-setting页
    IAP_After_CdPay_Setting_SucLife("\u7ec8\u8eab\u8ba2\u9605\u6210\u529f-setting\u9875"), // 终身订阅成功-setting页

    // ------------------------------------------------------------------
    // Purchase Class 1-6
    // ------------------------------------------------------------------
    IAP_Purchase_Class_1_Show("\u5c55\u793a\u91cf-morning warm up"),         // 展示量-morning warm up
    /**
     * Class labels join an escaped metric prefix, a hyphen and an English class title. The digit
     * in the constant name selects the title, and the same title recurs in the Show, Click and Suc
     * rows.
     */
    IAP_Purchase_Class_2_Show("\u5c55\u793a\u91cf-sleepy time stretching"),   // 展示量-sleepy time stretching
    IAP_Purchase_Class_3_Show("\u5c55\u793a\u91cf-slim down your face"),      // 展示量-slim down your face
    IAP_Purchase_Class_4_Show("\u5c55\u793a\u91cf-get rid of double chin"),   // 展示量-get rid of double chin
    IAP_Purchase_Class_5_Show("\u5c55\u793a\u91cf-fat burning hiit"),         // 展示量-fat burning hiit
    IAP_Purchase_Class_6_Show("\u5c55\u793a\u91cf-only 4 moves abs"),         // 展示量-only 4 moves abs
    /**
     * Click rows list classes 1 to 6 in the same order as the Show rows above. Row n of each block
     * always names the same class.
     */
    IAP_Purchase_Class_1_Click("\u70b9\u51fb\u91cf-morning warm up"),         // 点击量-morning warm up
    IAP_Purchase_Class_2_Click("\u70b9\u51fb\u91cf-sleepy time stretching"),   // 点击量-sleepy time stretching
    IAP_Purchase_Class_3_Click("\u70b9\u51fb\u91cf-slim down your face"),      // 点击量-slim down your face
    IAP_Purchase_Class_4_Click("\u70b9\u51fb\u91cf-get rid of double chin"),   // 点击量-get rid of double chin
    IAP_Purchase_Class_5_Click("\u70b9\u51fb\u91cf-fat burning hiit"),         // 点击量-fat burning hiit
    IAP_Purchase_Class_6_Click("\u70b9\u51fb\u91cf-only 4 moves abs"),         // 点击量-only 4 moves abs
    /**
     * The Suc prefix differs from both the Show and Click prefixes. The three metrics stay
     * distinguishable by label even though the titles repeat.
     */
    IAP_Purchase_Class_1_Suc("\u8ba2\u9605\u91cf-morning warm up"),            // 订阅量-morning warm up
    IAP_Purchase_Class_2_Suc("\u8ba2\u9605\u91cf-sleepy time stretching"),      // 订阅量-sleepy time stretching
    IAP_Purchase_Class_3_Suc("\u8ba2\u9605\u91cf-slim down your face"),         // 订阅量-slim down your face
    IAP_Purchase_Class_4_Suc("\u8ba2\u9605\u91cf-get rid of double chin"),      // 订阅量-get rid of double chin
    IAP_Purchase_Class_5_Suc("\u8ba2\u9605\u91cf-fat burning hiit"),            // 订阅量-fat burning hiit
    /**
     * Here the title after the hyphen is followed by three spaces. An exact string comparison
     * matches the class 6 title in the Show and Click labels only after trimming.
     */
    IAP_Purchase_Class_6_Suc("\u8ba2\u9605\u91cf-only 4 moves abs   "),         // 订阅量-only 4 moves abs (with trailing spaces)

    // ------------------------------------------------------------------
    // UV / PV counters
    // ------------------------------------------------------------------
    Uv_NewRate_New("\u65b0\u9080\u8bf7\u8bc4\u5206\u7528\u6237"),          // 新邀请评分用户
    /**
     * NewRate constants use the Uv_ prefix, while UV_AbDaily and its neighbours use upper-case
     * UV_. Enum.valueOf matches names exactly, including case, so a lookup must use the spelling
     * as declared.
     */
    Uv_NewRate_Old("\u8001\u9080\u8bf7\u8bc4\u5206\u7528\u6237"),          // 老邀请评分用户
    /**
     * Each 5Star label appends the ASCII digit 5 and one escaped character to the matching New or
     * Old label, so it always starts with that base label.
     */
    Uv_NewRate_New5Star("\u65b0\u9080\u8bf7\u8bc4\u5206\u7528\u62375\u661f"),  // 新邀请评分用户5星
    Uv_NewRate_Old5Star("\u8001\u9080\u8bf7\u8bc4\u5206\u7528\u62375\u661f"),  // 老邀请评分用户5星
    UV_AbDaily("\u6982\u7387\u5230Daily\u7684\u7528\u6237\u6570"),         // 概率到Daily的用户数
    /**
     * UV_AbNoDaily's label is UV_AbDaily's label with one escaped character placed in front. Both
     * embed the ASCII word Daily.
     */
    UV_AbNoDaily("\u6ca1\u6982\u7387\u5230Daily\u7684\u7528\u6237\u6570"),  // 没概率到Daily的用户数
    UV_AbDailyNE_User("\u6982\u7387\u5230\u7684\u7528\u6237"),              // 概率到的用户
    UV_AbDailyNE_Open("\u6253\u5f00\u4ea7\u54c1\u7684\u9891\u6b21"),         // 打开产品的频次
    /**
     * DoEx and DoneEx labels share their last three escaped characters and differ only in the
     * first two.
     */
    UV_AbDailyNE_DoEx("\u5f00\u59cb\u953b\u70bc\u6570"),                    // 开始锻炼数
    UV_AbDailyNE_DoneEx("\u5b8c\u6210\u953b\u70bc\u6570"),                  // 完成锻炼数
    /**
     * Each TNP label opens with one escaped character followed by an ASCII underscore. Uv_ and Pv_
     * constants are interleaved, so values() order does not group them by prefix.
     */
    Uv_TNP_UserNew("\u65b0_\u7528\u6237\u6570"),                             // 新_用户数
    Pv_TNP_OpenNew("\u65b0_\u7d2f\u79ef\u6253\u5f00\u6b21\u6570"),          // 新_累积打开次数
    /**
     * The Open7New and Open15New labels differ only in the ASCII day number embedded in them. The
     * two-digit 15 makes that label one character longer.
     */
    Uv_TNP_Open7New("\u65b0_\u7b2c7\u5929\u8fdb\u5165\u7528\u6237\u6570"),  // 新_第7天进入用户数
    Uv_TNP_Open15New("\u65b0_\u7b2c15\u5929\u8fdb\u5165\u7528\u6237\u6570"),// 新_第15天进入用户数
    Pv_TNP_RateNew("\u65b0_\u53bbGP\u62535\u661f\u6570"),                    // 新_去GP打5星数
    /**
     * ESG constants come in a First set and a Kill set. Each EditClick label repeats the first
     * four escaped characters of its Show label, and only the First set has an EditDone entry.
     */
    Uv_ESG_FirstShow("\u9996\u6b21\u5f15\u5bfc\u5f39\u7a97\u5c55\u793a\u6570"),               // 首次引导弹窗展示数
    Uv_ESG_FirstEditClick("\u9996\u6b21\u5f15\u5bfc\u5b8c\u6210\u540e_Edit\u70b9\u51fb\u6570"), // 首次引导完成后_Edit点击数
    Uv_ESG_FirstEditDone("\u9996\u6b21\u5f15\u5bfc\u5b8c\u6210\u540e_Edit\u5b8c\u6210\u6570"),  // 首次引导完成后_Edit完成数
    Uv_ESG_KillShow("\u88ab\u6740\u5f15\u5bfc\u5f39\u7a97\u5c55\u793a\u6570"),               // 被杀引导弹窗展示数
    Uv_ESG_KillEditClick("\u88ab\u6740\u5f15\u5bfc\u5b8c\u6210\u540e_Edit\u70b9\u51fb\u6570"), // 被杀引导完成后_Edit点击数

    /**
     * Declared last, this constant's ordinal() is values().length minus one. Any constant added
     * above it raises that ordinal by one.
     */
    FbActionMax("");

    /**
     * This field is set once per constant during enum initialisation and is read directly, with no
     * getter. Because many constants share a label, there is no one-to-one mapping from label back
     * to constant; use valueOf on the name for that.
     */
    public final String label;

    /**
     * Java makes this constructor implicitly private. It runs once for each constant, in
     * declaration order, when the enum class initialises. It stores the argument as given, with no
     * check; every label shown here is a non-null literal.
     */
    AnalyticsEvent(String label) {
        this.label = label;
    }
}
