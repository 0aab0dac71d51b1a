/*
 * Groups AnalyticsEvent constants into two-element arrays, one click array and one success array
 * for each of five entry points: All, Plan, StrEntry, Change and Setting. In every array, index 0
 * holds the Year constant and index 1 holds the Life constant. A caller can therefore pick the
 * matching click or success event by the same index. Nothing here computes or changes them.
 */
package app.analytics;

public class AfterCdPayEvents {
    public static final AnalyticsEvent[] afterCdPayAllClickEvents = { AnalyticsEvent.IAP_After_CdPay_All_ClickYear, AnalyticsEvent.IAP_After_CdPay_All_ClickLife };
    public static final AnalyticsEvent[] afterCdPayAllSucEvents = { AnalyticsEvent.IAP_After_CdPay_All_SucYear, AnalyticsEvent.IAP_After_CdPay_All_SucLife };
    public static final AnalyticsEvent[] afterCdPayPlanClickEvents = { AnalyticsEvent.IAP_After_CdPay_Plan_ClickYear, AnalyticsEvent.IAP_After_CdPay_Plan_ClickLife };
    public static final AnalyticsEvent[] afterCdPayPlanSucEvents = { AnalyticsEvent.IAP_After_CdPay_Plan_SucYear, AnalyticsEvent.IAP_After_CdPay_Plan_SucLife };
    public static final AnalyticsEvent[] afterCdPayStrEntryClickEvents = { AnalyticsEvent.IAP_After_CdPay_StrEntry_ClickYear, AnalyticsEvent.IAP_After_CdPay_StrEntry_ClickLife };
    public static final AnalyticsEvent[] afterCdPayStrEntrySucEvents = { AnalyticsEvent.IAP_After_CdPay_StrEntry_SucYear, AnalyticsEvent.IAP_After_CdPay_StrEntry_SucLife };
    public static final AnalyticsEvent[] afterCdPayChangeClickEvents = { AnalyticsEvent.IAP_After_CdPay_Change_ClickYear, AnalyticsEvent.IAP_After_CdPay_Change_ClickLife };
    public static final AnalyticsEvent[] afterCdPayChangeSucEvents = { AnalyticsEvent.IAP_After_CdPay_Change_SucYear, AnalyticsEvent.IAP_After_CdPay_Change_SucLife };
    public static final AnalyticsEvent[] afterCdPaySettingClickEvents = { AnalyticsEvent.IAP_After_CdPay_Setting_ClickYear, AnalyticsEvent.IAP_After_CdPay_Setting_ClickLife };
    public static final AnalyticsEvent[] afterCdPaySettingSucEvents = { AnalyticsEvent.IAP_After_CdPay_Setting_SucYear, AnalyticsEvent.IAP_After_CdPay_Setting_SucLife };
}
