/*
 * Keeps one table of products as five parallel arrays that share an index: id, id suffix, display
 * price, price in micros and a numeric result code. ProductLookup scans productIds and reads
 * productResultCodes at the matching index, and getProductIds hands the ids out as a list, so all
 * five arrays must keep equal length and the same row order. Adding, removing or moving a product
 * means editing the same position in every array.
 */
package billing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each id is a shared prefix followed by its suffix from productSuffixes. Row 5 as an example:
 * suffix .fiftypercentoff.monthly, display price $3.49, micros 3,490,000 (3.49 × 1,000,000) and
 * result code 102. In this table the hundreds digit of a result code is 1 for the monthly rows, 2
 * for the yearly rows and 3 for the lifetime rows.
 */
public class BillingProducts {

    // Product Ids
    public static final String[] productIds = new String[]{
            "com.kaixin.zouzou.buyplan.monthly",
            "com.kaixin.zouzou.buyplan.yearly",
            "com.kaixin.zouzou.buyplan.lifetime",
            "com.kaixin.zouzou.buyplansecondtime.yearly",
            "com.kaixin.zouzou.buyplansecondtime.lifetime",
            "com.kaixin.zouzou.fiftypercentoff.monthly",
            "com.kaixin.zouzou.yearly",
            "com.kaixin.zouzou.buyplan.fiftypercentoff.yearly",
            "com.kaixin.zouzou.premiumyearly",
            "com.kaixin.zouzou.yearlysubscription",
    };

    // Product id suffixes, in the same order as productIds
    public static final String[] productSuffixes = new String[]{
            ".buyplan.monthly",
            ".buyplan.yearly",
            ".buyplan.lifetime",
            ".buyplansecondtime.yearly",
            ".buyplansecondtime.lifetime",
            ".fiftypercentoff.monthly",
            ".yearly",
            ".buyplan.fiftypercentoff.yearly",
            ".premiumyearly",
            ".yearlysubscription",
    };

    // Price for each product.
    public static final String[] productPrices = new String[]{
            "$6.99",                            // 0 ".buyplan.monthly",
            "$35.88",                           // 1 ".buyplan.yearly",
            "$59.99",                           // 2 ".buyplan.lifetime",
            "$11.88",                           // 3 ".buyplansecondtime.yearly",
            "$29.99",                           // 4 ".buyplansecondtime.lifetime",
            "$3.49",                            // 5 ".fiftypercentoff.monthly",
            "$39.99",                           // 6 ".yearly",
            "$19.99",                           // 7 ".buyplan.fiftypercentoff.yearly"
            "$39.99",                           // 8 ".premiumyearly"
            "$11.88",                           // 9 ".yearlysubscription"
    };

    // Price for each product in micros
    public static final long[] productPriceMicros = new long[]{
            6_990_000L,                         // 0 ".buyplan.monthly",
            35_880_000L,                        // 1 ".buyplan.yearly",
            59_990_000L,                        // 2 ".buyplan.lifetime",
            11_880_000L,                        // 3 ".buyplansecondtime.yearly",
            29_990_000L,                        // 4 ".buyplansecondtime.lifetime",
            3_490_000L,                         // 5 ".fiftypercentoff.monthly",
            39_990_000L,                        // 6 ".yearly",
            19_990_000L,                        // 7 ".buyplan.fiftypercentoff.yearly"
            39_990_000L,                        // 8 ".premiumyearly"
            11_880_000L,                        // 9 ".yearlysubscription"
    };

    // Result code for each product
    public static final int[] productResultCodes = new int[]{
            101,    //  ".buyplan.monthly"
            202,    //  ".buyplan.yearly"
            301,    //  ".buyplan.lifetime"
            203,    //  ".buyplansecondtime.yearly"
            302,    //  ".buyplansecondtime.lifetime"
            102,    //  ".fiftypercentoff.monthly"
            204,    //  ".yearly"
            205,    //  ".buyplan.fiftypercentoff.yearly"
            207,    //  ".premiumyearly",
            208     //  ".yearlysubscription"
    };

    /**
     * Builds a new ArrayList on every call, so a caller may add or remove ids without affecting
     * productIds or another caller's list; the order follows productIds.
     */
    public static List<String> getProductIds () {
        // Capacity is set to the final size, so addAll copies the ids without growing the list.
        List<String> skuList = new ArrayList<> (productIds.length);
        skuList.addAll(Arrays.asList(productIds));
        return skuList;
    }

}
