/*
 * Groups AnalyticsEvent constants into twelve two-element arrays, one click and one success array
 * for each of six entry points: All, Plan, StrEntry, Change, Setting and First. In every array,
 * index 0 holds the Year constant and index 1 the Month constant. One index therefore selects the
 * same plan in a click array and its matching success array. The layout matches the
 * after-countdown set except that its second slot is Month rather than Life.
 */
package app.analytics;

public class CdPayEvents {
    public static final AnalyticsEvent[] cdPayAllClickEvents = { AnalyticsEvent.IAP_CdPay_All_ClickYear, AnalyticsEvent.IAP_CdPay_All_ClickMonth };
    public static final AnalyticsEvent[] cdPayAllSucEvents = { AnalyticsEvent.IAP_CdPay_All_SucYear, AnalyticsEvent.IAP_CdPay_All_SucMonth };
    public static final AnalyticsEvent[] cdPayPlanClickEvents = { AnalyticsEvent.IAP_CdPay_Plan_ClickYear, AnalyticsEvent.IAP_CdPay_Plan_ClickMonth };
    public static final AnalyticsEvent[] cdPayPlanSucEvents = { AnalyticsEvent.IAP_CdPay_Plan_SucYear, AnalyticsEvent.IAP_CdPay_Plan_SucMonth };
    public static final AnalyticsEvent[] cdPayStrEntryClickEvents = { AnalyticsEvent.IAP_CdPay_StrEntry_ClickYear, AnalyticsEvent.IAP_CdPay_StrEntry_ClickMonth };
    public static final AnalyticsEvent[] cdPayStrEntrySucEvents = { AnalyticsEvent.IAP_CdPay_StrEntry_SucYear, AnalyticsEvent.IAP_CdPay_StrEntry_SucMonth };
    public static final AnalyticsEvent[] cdPayChangeClickEvents = { AnalyticsEvent.IAP_CdPay_Change_ClickYear, AnalyticsEvent.IAP_CdPay_Change_ClickMonth };
    public static final AnalyticsEvent[] cdPayChangeSucEvents = { AnalyticsEvent.IAP_CdPay_Change_SucYear, AnalyticsEvent.IAP_CdPay_Change_SucMonth };
    public static final AnalyticsEvent[] cdPaySettingClickEvents = { AnalyticsEvent.IAP_CdPay_Setting_ClickYear, AnalyticsEvent.IAP_CdPay_Setting_ClickMonth };
    public static final AnalyticsEvent[] cdPaySettingSucEvents = { AnalyticsEvent.IAP_CdPay_Setting_SucYear, AnalyticsEvent.IAP_CdPay_Setting_SucMonth };
    public static final AnalyticsEvent[] cdPayFirstClickEvents = { AnalyticsEvent.IAP_CdPay_First_ClickYear, AnalyticsEvent.IAP_CdPay_First_ClickMonth };
    public static final AnalyticsEvent[] cdPayFirstSucEvents = { AnalyticsEvent.IAP_CdPay_First_SucYear, AnalyticsEvent.IAP_CdPay_First_SucMonth };
}
