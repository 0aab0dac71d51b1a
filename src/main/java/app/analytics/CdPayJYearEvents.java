/*
 * Holds the JYear variant of the countdown event tables: twelve two-element arrays of
 * AnalyticsEvent, a click and a success array for each of All, Plan, StrEntry, Change, Setting and
 * First. Every array puts the Year constant at index 0 and the Month constant at index 1, the same
 * order as the plain countdown tables. Code written against one set can therefore switch to this
 * set by changing only which array it reads. Only constant references are stored here.
 */
package app.analytics;

public class CdPayJYearEvents {
    public static final AnalyticsEvent[] cdPayJYearAllClickEvents = { AnalyticsEvent.IAP_CdPay_JYear_All_ClickYear, AnalyticsEvent.IAP_CdPay_JYear_All_ClickMonth };
    public static final AnalyticsEvent[] cdPayJYearAllSucEvents = { AnalyticsEvent.IAP_CdPay_JYear_All_SucYear, AnalyticsEvent.IAP_CdPay_JYear_All_SucMonth };
    public static final AnalyticsEvent[] cdPayJYearPlanClickEvents = { AnalyticsEvent.IAP_CdPay_JYear_Plan_ClickYear, AnalyticsEvent.IAP_CdPay_JYear_Plan_ClickMonth };
    public static final AnalyticsEvent[] cdPayJYearPlanSucEvents = { AnalyticsEvent.IAP_CdPay_JYear_Plan_SucYear, AnalyticsEvent.IAP_CdPay_JYear_Plan_SucMonth };
    public static final AnalyticsEvent[] cdPayJYearStrEntryClickEvents = { AnalyticsEvent.IAP_CdPay_JYear_StrEntry_ClickYear, AnalyticsEvent.IAP_CdPay_JYear_StrEntry_ClickMonth };
    public static final AnalyticsEvent[] cdPayJYearStrEntrySucEvents = { AnalyticsEvent.IAP_CdPay_JYear_StrEntry_SucYear, AnalyticsEvent.IAP_CdPay_JYear_StrEntry_SucMonth };
    public static final AnalyticsEvent[] cdPayJYearChangeClickEvents = { AnalyticsEvent.IAP_CdPay_JYear_Change_ClickYear, AnalyticsEvent.IAP_CdPay_JYear_Change_ClickMonth };
    public static final AnalyticsEvent[] cdPayJYearChangeSucEvents = { AnalyticsEvent.IAP_CdPay_JYear_Change_SucYear, AnalyticsEvent.IAP_CdPay_JYear_Change_SucMonth };
    public static final AnalyticsEvent[] cdPayJYearSettingClickEvents = { AnalyticsEvent.IAP_CdPay_JYear_Setting_ClickYear, AnalyticsEvent.IAP_CdPay_JYear_Setting_ClickMonth };
    public static final AnalyticsEvent[] cdPayJYearSettingSucEvents = { AnalyticsEvent.IAP_CdPay_JYear_Setting_SucYear, AnalyticsEvent.IAP_CdPay_JYear_Setting_SucMonth };
    public static final AnalyticsEvent[] cdPayJYearFirstClickEvents = { AnalyticsEvent.IAP_CdPay_JYear_First_ClickYear, AnalyticsEvent.IAP_CdPay_JYear_First_ClickMonth };
    public static final AnalyticsEvent[] cdPayJYearFirstSucEvents = { AnalyticsEvent.IAP_CdPay_JYear_First_SucYear, AnalyticsEvent.IAP_CdPay_JYear_First_SucMonth };
}
