/*
 * Holds SQL fragments for querying attraction, visit, trip, journal and related tables. Most
 * members are fixed arrays of "expression as alias" select items. The rest are helpers that build
 * translated-name CASE expressions, append a computed ZA_ZDISTANCE item, join items into a comma
 * list, and map a sort key to a GROUP BY / ORDER BY suffix. The arrays are filled while the class
 * initializes, in textual order, and several call translatedOrDefault or concatColumns. An array
 * built from another must therefore stay declared below it. The sort helpers return text that
 * follows the select and FROM parts, and every branch groups by an alias that the chosen columns
 * have to provide.
 */
package com.velbevik.dao;

import com.velbevik.util.MtripUtils;
import com.velbevik.util.GeoUtils;
import org.mapsforge.a.a.a_2;

/**
 * Every member is static. The arrays are shared public instances, so writing into one of their
 * elements changes it for every user of the class.
 */
public final class AttractionQueries {

    /**
     * Bare result labels with no table prefix or expression, matching aliases produced by the
     * select arrays below, such as ZA_ZNAME from attractionNameColumn or ZA_HAS_YELP from the yelp
     * subqueries.
     */
    public static final String[] baseColumns = new String[]{"_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", "ZVISIT_ORDER_IN_VIEW", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", "ZATTRACTION_IS_STARTING_POINT", "ZATTRACTION_IS_SEPARATOR_VIEW", "HAS_POI_ITEM", "ZCITYAREA_ZNAME", "ZIDMTRIP", "ZSYMBOL", "ZPOIVISIT_ZVISITED", "ZA_ZMUNICIPALITY", "ZVISIT_ZSTART_TIME", "ZA_ZPICTURE_IDMTRIP", "ZA_HAS_YELP", "ZVIS_ZPOSITION"};
    /**
     * Holds most of baseColumns' labels plus description, visit-detail and ZPICTURE_CURSOR labels,
     * but it has no ZA_HAS_YELP. ZA_ZPICTURE_IDMTRIP sits at index 30 here against 21 in
     * baseColumns, so positions cannot be shared between the two arrays.
     */
    public static final String[] extendedColumns = new String[]{"_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", "ZVISIT_ORDER_IN_VIEW", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", "ZATTRACTION_IS_STARTING_POINT", "ZATTRACTION_IS_SEPARATOR_VIEW", "HAS_POI_ITEM", "ZCITYAREA_ZNAME", "ZIDMTRIP", "ZSYMBOL", "ZPOIVISIT_ZVISITED", "ZA_ZMUNICIPALITY", "ZVISIT_ZSTART_TIME", "ZTYPE", "ZDESCRIPTION_ZTEXTHTML", "ZVISIT_ZVISIT_DURATION", "ZCATEGORY_ZSYMBOL", "ZA_ZIDSHARE", "ZVISIT_ZCOMMENTS", "ZVISIT_ZRESERVATION_CODE", "ZVISIT_ZTYPE_OF_ROOM", "ZVISIT_ZTAGS", "ZA_ZPICTURE_IDMTRIP", "ZPICTURE_CURSOR", "ZPOI_RELATED_CURSOR", "ZVIS_ZPOSITION"};

    /**
     * Select item for the attraction name aliased ZA_ZNAME, taking ZTRANSLATION.ZNAME when it
     * holds text and ZATTRACTION.ZNAME otherwise. Both tables must appear in the query under those
     * names; with a LEFT JOIN, a missing translation row yields NULL and so falls back to the base
     * name.
     */
    public static String attractionNameColumn() {
        return translatedOrDefault("ZTRANSLATION.ZNAME", "ZATTRACTION.ZNAME") + " as " + "ZA_ZNAME";
    }

    /**
     * Builds a SQL CASE that yields translatedColumn when it is neither NULL nor the empty string,
     * and defaultColumn otherwise. Both names are pasted in verbatim without quoting. For ("T.N",
     * "A.N") it returns " CASE WHEN T.N IS NOT NULL and T.N  not like '' THEN T.N ELSE A.N END ".
     * The surrounding spaces let callers append " as ALIAS" directly, and no alias is added here.
     */
    public static String translatedOrDefault(String translatedColumn, final String defaultColumn) {
        final StringBuilder b = new StringBuilder();
        // No trimming is done, so a translation made only of spaces passes both tests and is
        // returned as it stands.
        b.append(" CASE WHEN ").append(translatedColumn).append(" IS NOT NULL and ").append(translatedColumn).append("  not like '' THEN ").append(translatedColumn).append(" ELSE ").append(defaultColumn).append(" END ");
        return b.toString();
    }

    /**
     * Same fallback for the category name, aliased ZCATEGORY_ZNAME. The lower-case zname spelling
     * still resolves because SQLite column names are case-insensitive.
     */
    public static String categoryNameColumn() {
        return translatedOrDefault("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as " + "ZCATEGORY_ZNAME";
    }

    /**
     * Subject name with translation fallback, always aliased ZSUBJECT_TRANSLATION even though the
     * value falls back to ZSUBJECT.ZNAME.
     */
    public static String subjectNameColumn() {
        return translatedOrDefault("ZSUBJECTTRANSLATION.ZNAME", "ZSUBJECT.ZNAME") + " as ZSUBJECT_TRANSLATION";
    }

    /**
     * Assigned in the static block below. Java runs field initializers and static blocks top to
     * bottom, so any array that reads this one has to be declared after that block.
     */
    public static final String[] attractionSelectColumns;

    static {
        // DISTINCT applies to the whole selected row, not only to Z_PK, and it must stay the first
        // item or the SQL is invalid. The two picture items test the same condition, so the file
        // name and its ZIDMTRIP come from one source: zpicture when its ZIMAGEFILENAME has text,
        // else ZA_ZPICTURE2 and ZA_ZPICTURE_IDMTRIP2. Those two fallbacks are referenced by bare
        // name, so the query's FROM source has to expose them.
        attractionSelectColumns = new String[]{
                "distinct (ZATTRACTION.Z_PK) as _id",
                "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
                "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
                "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
                "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
                "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
                "ZATTRACTION.ZRATING as ZA_ZRATING",
                "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
                AttractionQueries.attractionNameColumn(),
                "CASE WHEN zpicture.ZIMAGEFILENAME IS NOT NULL and zpicture.ZIMAGEFILENAME  not like '' THEN zpicture.ZIMAGEFILENAME ELSE ZA_ZPICTURE2 END as ZA_ZPICTURE",
                " CASE WHEN zpicture.ZIMAGEFILENAME IS NOT NULL and zpicture.ZIMAGEFILENAME  not like '' THEN zpicture.ZIDMTRIP  ELSE ZA_ZPICTURE_IDMTRIP2 END as ZA_ZPICTURE_IDMTRIP",
                "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
                "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                AttractionQueries.categoryNameColumn(),
                AttractionQueries.translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME",
                "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
                " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
                " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
                "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
                "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
                "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
                "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
                "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
                "ZSUBJECT.ZTYPE as ZTYPE"
        };
    }

    /**
     * Table-qualified ZDESCRIPTION columns with no aliases, unlike the other arrays.
     */
    public static final String[] descriptionColumns = {"ZDESCRIPTION.Z_PK", "ZDESCRIPTION.ZARTICLE", "ZDESCRIPTION.ZATTRACTION", "ZDESCRIPTION.ZLANGUAGE", "ZDESCRIPTION.ZTEXTHTML", "ZDESCRIPTION.ZSUBJECT", "ZDESCRIPTION.ZEXTERNALLINK"};

    /**
     * Detail projection: names use the translation fallback, but ZCITYAREA_ZNAME is read straight
     * from ZCITYAREA. ZA_HAS_YELP is a correlated subquery returning the first URL whose source
     * type is visible (zvisible=1) and named 'yelp'. It returns NULL when there is none, so the
     * column holds a URL or NULL rather than 0 or 1.
     */
    public static final String[] attractionDetailColumns = new String[]{"ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZFAVORITE as " + "ZA_ZFAVORITE", "ZATTRACTION.ZUSEDINTRIP as " + "ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", attractionNameColumn(), "ZATTRACTION.ZDURATION as " + "ZA_ZDURATION", "ZATTRACTION.ZPICTURE as " + "ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as " + "ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", categoryNameColumn(), "ZCITYAREA.ZNAME as " + "ZCITYAREA_ZNAME", "ZCITYAREA.ZCITY as " + "ZCITYAREA_ZCITY", "ZATTRACTION.ZNUMBEROFVOTES as " + "ZA_ZNUMBEROFVOTES", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as " + "ZA_MAINCOLOR", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};
    /**
     * Small projection with no attraction name and no subject fields. It needs only ZATTRACTION,
     * ZCATEGORY and the ZCATEGORYTRANSLATION table that categoryNameColumn reads.
     */
    public static final String[] attractionCompactColumns = new String[]{"ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZFAVORITE as " + "ZA_ZFAVORITE", "ZATTRACTION.ZUSEDINTRIP as " + "ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", "ZATTRACTION.ZDURATION as " + "ZA_ZDURATION", categoryNameColumn(), "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZATTRACTION.ZNUMBEROFVOTES as " + "ZA_ZNUMBEROFVOTES"};
    /**
     * Untranslated names (ZATTRACTION.ZNAME, ZCATEGORY.ZNAME) plus visit fields.
     * ZCATEGORY.ZIDMTRIP is exposed under both ZA_ZCATEGORY_ZIDMTRIP and ZCATEGORY_ZIDMTRIP. The
     * FROM clause must include ZVISIT, ZSUBJECT, ZCITYAREA and ZDESCRIPTION besides ZATTRACTION
     * and ZCATEGORY.
     */
    public static final String[] attractionFullColumns = new String[]{"ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZIDLOCAL as " + "ZA_ZIDLOCAL", "ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZATTRACTION.ZISPRIVATE as " + "ZA_ZISPRIVATE", "ZATTRACTION.ZMANUALLYDELETEDFROMTRIP as " + "ZA_ZMANUALLYDELETEDFROMTRIP", "ZATTRACTION.ZALREADYSUGGESTED as " + "ZA_ZALREADYSUGGESTED", "ZATTRACTION.ZUSEDINTRIP as " + "ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", "ZATTRACTION.ZNAME as " + "ZA_ZNAME", "ZATTRACTION.ZPICTURE as " + "ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as " + "ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZCATEGORY.ZIDMTRIP as " + "ZCATEGORY_ZIDMTRIP", "ZATTRACTION.ZSTREET as " + "ZA_ZSTREET", "ZATTRACTION.ZHOUSENO as " + "ZA_ZHOUSE_NUMBER", "ZCATEGORY.ZNAME as " + "ZCATEGORY_ZNAME", "ZCITYAREA.ZNAME as " + "ZCITYAREA_ZNAME", "ZATTRACTION.ZFAVORITE as " + "ZA_ZFAVORITE", "ZATTRACTION.ZPHONE as " + "ZA_ZPHONE", "ZATTRACTION.ZCITY as " + "ZA_ZCITY", "ZATTRACTION.ZADDRESS as " + "ZA_ZADDRESS", "ZATTRACTION.ZHOMEPAGE as " + "ZA_ZHOMEPAGE", "ZATTRACTION.ZFAX as " + "ZA_ZFAX", "ZATTRACTION.ZZIP as " + "ZA_ZZIP", "ZATTRACTION.ZMUNICIPALITY as " + "ZA_ZMUNICIPALITY", "ZCITYAREA.ZCITY as " + "ZCITYAREA_ZCITY", "ZATTRACTION.ZEMAIL as " + "ZA_ZEMAIL", "ZVISIT.Z_PK as " + "ZVISIT_Z_PK", "ZVISIT.ZDAYNUMBER as " + "ZVISIT_ZDAYNUMBER", "ZVISIT.zperiodType" + " as " + "ZVISIT_ZPERIODTYPE", "ZVISIT.ZORDERINPERIOD as " + "ZVISIT_ZORDERINPERIOD", "ZVISIT.ZATTRACTION as " + "ZVISIT_ZATTRACTION", "ZVISIT.ZTRIP as " + "ZVISIT_ZTRIP", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZATTRACTION.ZNUMBEROFVOTES as " + "ZA_ZNUMBEROFVOTES", "ZDESCRIPTION.ZTEXTHTML as " + "ZDESCRIPTION_ZTEXTHTML", "ZATTRACTION.ZCREATEDAT as " + "ZA_ZCREATEDAT", "ZATTRACTION.ZIDSHARE as " + "ZA_ZIDSHARE", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as " + "ZA_MAINCOLOR"};

    /**
     * Subject attributes only. The table is spelled ZSubject, which SQLite matches
     * case-insensitively against ZSUBJECT.
     */
    public static final String[] subjectColumns = {
            "ZSubject.zidmtrip as ZIDMTRIP",
            "ZSubject.ZA_MAINCOLOR as ZA_MAINCOLOR",
            "ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR",
            "ZSubject.ZSYMBOL as ZSYMBOL",
            "ZSubject.ZTYPE as ZTYPE",
            "ZSubject.ZSHOW_RATING as ZSHOW_RATING"};
    /**
     * subjectColumns plus ZSHOW_PICTURE. The two arrays after it are built from this one, so it
     * must stay declared above them or concatColumns would receive null and throw.
     */
    public static final String[] subjectExtendedColumns = {
            "ZSubject.zidmtrip as ZIDMTRIP",
            "ZSubject.ZA_MAINCOLOR as ZA_MAINCOLOR",
            "ZSubject.ZA_ICONCOLOR as ZA_ICONCOLOR",
            "ZSubject.ZSYMBOL as ZSYMBOL",
            "ZSubject.ZTYPE as ZTYPE",
            "ZSubject.ZSHOW_RATING as ZSHOW_RATING",
            "ZSubject.ZSHOW_PICTURE as ZSHOW_PICTURE"};
    /**
     * The seven extended subject items plus the translated subject name at index 7, built once at
     * class load.
     */
    public static final String[] distanceSubjectColumns = concatColumns(
            subjectExtendedColumns, subjectNameColumn());
    /**
     * Nine items: the same as distanceSubjectColumns plus the subject ZIDMTRIP again under
     * ZSUBJECT_ZIDMTRIP, so the value can be read by either label.
     */
    public static final String[] subjectColumnsWithId = concatColumns(
            subjectExtendedColumns,
            subjectNameColumn(),
            "ZSubject.zidmtrip as ZSUBJECT_ZIDMTRIP"
    );

    /**
     * Visit placement (day number, period type, order within period, trip) together with the
     * visited attraction's duration, position and category. It needs ZVISIT, ZATTRACTION,
     * ZCATEGORY and ZCATEGORYTRANSLATION in the query.
     */
    public static final String[] visitColumns = new String[]{
            "ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER",
            "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE",
            "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD",
            "ZVISIT.ZTRIP as ZVISIT_ZTRIP",
            "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION",
            "ZATTRACTION.ZDURATION as ZA_ZDURATION",
            "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
            "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
            "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
            categoryNameColumn()
    };

    /**
     * Like visitColumns but with the untranslated ZCATEGORY.ZNAME and no category ZIDMTRIP. It
     * adds the visit's creation time and the attraction's ZIDMTRIP, ZIDSHARE and ZIDLOCAL
     * identifiers.
     */
    public static final String[] visitWithCreatedColumns = new String[]{"ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.ZTRIP as ZVISIT_ZTRIP", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZATTRACTION.ZDURATION as ZA_ZDURATION", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME", "ZVISIT.ZCREATEDAT as ZVISIT_ZCREATEDAT", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL"};
    /**
     * visitWithCreatedColumns without the trailing ZA_ZIDSHARE and ZA_ZIDLOCAL items: 13 items
     * against 15.
     */
    public static final String[] visitBasicColumns = new String[]{"ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.ZTRIP as ZVISIT_ZTRIP", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZATTRACTION.ZDURATION as ZA_ZDURATION", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZCATEGORY.ZNAME as ZCATEGORY_ZNAME", "ZVISIT.ZCREATEDAT as ZVISIT_ZCREATEDAT"};
    /**
     * Each ZTRIP field keeps its own column name as alias, so rows read like a plain ZTRIP row.
     * Only ZTRIP is referenced.
     */
    public static final String[] tripColumns = new String[]{"ZTRIP.Z_PK as " + "Z_PK", "ZTRIP.ZCURRENTDAYNUMBER as " + "ZCURRENTDAYNUMBER", "ZTRIP.ZENDDATE as " + "ZENDDATE", "ZTRIP.ZSTARTDATE as " + "ZSTARTDATE", "ZTRIP.ZNAME as " + "ZNAME", "ZTRIP.ZSHOULDPUBLISH as " + "ZSHOULDPUBLISH", "ZTRIP.ZSHOULDSHARE as " + "ZSHOULDSHARE", "ZTRIP.ZSHAREINCLUDENOTES as " + "ZSHAREINCLUDENOTES", "ZTRIP.ZSHAREINCLUDEPICTURES as " + "ZSHAREINCLUDEPICTURES", "ZTRIP.ZISMAIN as " + "ZISMAIN", "ZTRIP.ZWEBPAGE as " + "ZWEBPAGE", "ZTRIP.ZUPDATEDAT as " + "ZUPDATEDAT", "ZTRIP.ZSHAREDAT as " + "ZSHAREDAT", "ZTRIP.ZCREATEDAT as " + "ZCREATEDAT", "ZTRIP.ZCURRENTPERIOD as " + "ZCURRENTPERIOD", "ZTRIP.ZIDSHARE as " + "ZIDSHARE", "ZTRIP.ZISTEMPLATE as " + "ZISTEMPLATE", " ZTRIP.ZISACTIVE as " + "ZISACTIVE", "ZTRIP.ZDURATION as " + "ZDURATION", "ZTRIP.ZIDLOCAL as " + "ZIDLOCAL"};

    /**
     * The identifiers of an attraction: ZIDMTRIP, ZIDSHARE, ZIDLOCAL and the primary key as _id.
     */
    public static final String[] attractionIdColumns = new String[]{" ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", " ZATTRACTION.ZIDSHARE as " + "ZA_ZIDSHARE", "ZATTRACTION.Z_PK" + " as " + "_id", "ZATTRACTION.ZIDLOCAL as " + "ZA_ZIDLOCAL"};
    /**
     * Reads only ZDELETEDOBJECTS; each row gives an object share id and its object class.
     */
    public static final String[] deletedObjectColumns = new String[]{"ZDELETEDOBJECTS.ZOBJECTSHAREID as " + "ZDELETEDOBJECTS_ZOBJECTSHAREID", "ZDELETEDOBJECTS.ZOBJECTCLASS as " + "ZDELETEDOBJECTS_ZOBJECTCLASS"};
    /**
     * Note fields plus the owning attraction's ZIDSHARE, so the query must join ZATTRACTION to
     * ZNOTE. The leading spaces on some items do not change the SQL.
     */
    public static final String[] noteColumns = new String[]{"ZATTRACTION.ZIDSHARE as " + "ZA_ZIDSHARE", " ZNOTE.Z_PK as " + "ZNOTE_Z_PK", "ZNOTE.ZSHOULDSHARE as " + "ZNOTE_ZSHOULDSHARE", " ZNOTE.ZLONGITUDE as " + "ZNOTE_ZLONGITUDE", "ZNOTE.ZLATITUDE as " + "ZNOTE_ZLATITUDE", "ZNOTE.ZTEXT as " + "ZNOTE_ZTEXT", "ZNOTE.ZCREATEDAT as " + "ZNOTE_ZCREATEDAT", "ZNOTE.ZUPDATEDAT as " + "ZNOTE_ZUPDATEDAT", "ZNOTE.ZATTRACTION as " + "ZNOTE_ZATTRACTION", "ZNOTE.ZIDSHARE as " + "ZNOTE_ZIDSHARE", "ZNOTE.ZDATE as " + "ZNOTE_ZDATE"};
    /**
     * Attraction identifiers plus the ZPOIVISIT row's creation time, share id and key; needs
     * ZATTRACTION and ZPOIVISIT joined.
     */
    public static final String[] poiVisitColumns = new String[]{" ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZATTRACTION.ZIDSHARE as " + "ZA_ZIDSHARE", "ZATTRACTION.Z_PK" + " as " + "_id", "ZPOIVISIT.ZCREATEDAT as " + "ZPOIVISIT_ZCREATEDAT", "ZPOIVISIT.ZIDSHARE as " + "ZPOIVISIT_ZIDSHARE", "ZPOIVISIT.Z_PK as " + "ZPOIVISIT_Z_PK"};
    /**
     * Aliases here are lower case (zpicture, zcreatedat), unlike the upper-case labels elsewhere.
     */
    public static final String[] postcardColumns = new String[]{" ZPOSTCARD.Z_PK as " + "_id", "ZPOSTCARD.ZPICTURE as " + "zpicture", "ZPOSTCARD.zcreatedat as " + "zcreatedat"};
    /**
     * ZREVIEW.ZATTRACTION is labelled ZATTRACTION, the same text as a table name, while the
     * review's ZTEXT gets the prefixed alias ZREVIEW_ZTEXT.
     */
    public static final String[] reviewColumns = new String[]{"ZATTRACTION.ZIDSHARE as " + "ZA_ZIDSHARE", "ZREVIEW.Z_PK as " + "ZREVIEWZ_PK", "ZREVIEW.ZIDMTRIP as " + "ZREVIEW_ZIDMTRIP", "ZREVIEW.ZATTRACTION as " + "ZATTRACTION", " ZREVIEW.ZCREATEDAT as " + "ZCREATEDAT", "ZREVIEW.ZUPDATEDAT as " + "ZUPDATEDAT", "ZREVIEW.ZLANGUAGE as " + "ZLANGUAGE", "ZREVIEW.ZTEXT as " + "ZREVIEW_ZTEXT", "ZREVIEW.ZIDSHARE as " + "ZIDSHARE"};
    /**
     * User rating rows with the rated attraction's ZIDSHARE. The labels ZATTRACTION, ZRATING, Z_PK
     * and ZIDSHARE carry no table prefix.
     */
    public static final String[] userRatingColumns = new String[]{"ZATTRACTION.ZIDSHARE as " + "ZA_ZIDSHARE", " ZUSERRATING.ZATTRACTION as " + "ZATTRACTION", "ZUSERRATING.ZRATING as " + "ZRATING", "ZUSERRATING.Z_PK as " + "Z_PK", "ZUSERRATING.ZCREATEDAT as " + "ZCREATEDAT", "ZUSERRATING.ZIDSHARE as " + "ZIDSHARE"};
    /**
     * Unlike attractionSelectColumns, the picture ZIDMTRIP comes directly from zpicture with no
     * fallback, so it is NULL when no zpicture row joins.
     */
    public static final String[] attractionYelpColumns = new String[]{"ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as " + "ZA_ZMUNICIPALITY", "ZATTRACTION.ZUSEDINTRIP as " + "ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", "ZATTRACTION.ZPOPULARITYRANK as " + "ZA_ZPOPULARITYRANK", attractionNameColumn(), "ZATTRACTION.ZPICTURE as " + "ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as " + "ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", categoryNameColumn(), "ZCITYAREA.ZNAME as " + "ZCITYAREA_ZNAME", "ZATTRACTION.ZNUMBEROFVOTES as " + "ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZPOIVISIT.ZVISITED as " + "ZPOIVISIT_ZVISITED", "ZPOIVISIT.ZTRIP as " + "ZPOIVISIT_ZTRIP", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "ZSUBJECT.ZTYPE as ZTYPE"};

    /**
     * Attraction fields plus visit details (start time, comments, reservation code, room type). It
     * needs ZVISIT and zpicture in the FROM clause alongside ZATTRACTION, ZSUBJECT, ZCATEGORY and
     * the translation tables.
     */
    public static final String[] attractionVisitColumns = new String[]{"ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", attractionNameColumn(), "ZATTRACTION.ZPICTURE as " + "ZA_ZPICTURE", categoryNameColumn(), "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZATTRACTION.ZSUBJECT as " + "ZA_ZSUBJECT", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZATTRACTION.ZMUNICIPALITY as " + "ZA_ZMUNICIPALITY", "ZVISIT.ZSTART_TIME as " + "ZVISIT_ZSTART_TIME", "ZSUBJECT.ZTYPE as " + "ZTYPE", "ZVISIT.ZCOMMENTS as " + "ZVISIT_ZCOMMENTS", "ZVISIT.ZRESERVATION_CODE as " + "ZVISIT_ZRESERVATION_CODE", "ZVISIT.ZTYPE_OF_ROOM as " + "ZVISIT_ZTYPE_OF_ROOM", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};

    /**
     * Starts with ZSHOW_RATING, so _id sits at index 1 here rather than 0, which matters to any
     * reader that goes by position.
     */
    public static final String[] attractionSubjectColumns = new String[]{"ZSUBJECT.ZSHOW_RATING " + " as ZSHOW_RATING", "ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", attractionNameColumn(), "ZATTRACTION.ZPICTURE as " + "ZA_ZPICTURE", "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZATTRACTION.ZSUBJECT as " + "ZA_ZSUBJECT", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as " + "ZA_MAINCOLOR", "(select " + " ZSOURCE.zurl " + " from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk " + "where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};
    /**
     * Ordering-oriented view: visit period and order-in-period plus the POI visited flag, start
     * time, picture id, share id and yelp URL. It needs ZVISIT, ZPOIVISIT, ZCITYAREA and zpicture
     * joined.
     */
    public static final String[] attractionVisitOrderColumns = new String[]{"ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", attractionNameColumn(), "ZATTRACTION.ZPICTURE as " + "ZA_ZPICTURE", categoryNameColumn(), "ZVISIT.ZORDERINPERIOD as " + "ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType as " + "ZVISIT_ZPERIODTYPE", "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZCITYAREA.ZNAME as " + "ZCITYAREA_ZNAME", "ZATTRACTION.ZSUBJECT as " + "ZA_ZSUBJECT", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as " + "ZA_MAINCOLOR", "ZPOIVISIT.ZVISITED as " + "ZPOIVISIT_ZVISITED", "ZATTRACTION.ZMUNICIPALITY as " + "ZA_ZMUNICIPALITY", "ZVISIT.ZSTART_TIME as " + "ZVISIT_ZSTART_TIME", "ZSUBJECT.ZTYPE as " + "ZTYPE", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "ZATTRACTION.ZIDSHARE as " + "ZA_ZIDSHARE", "(select " + " ZSOURCE.zurl " + " from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as " + "ZA_HAS_YELP"};
    /**
     * Uses the alias ZA for the attraction table throughout, so the query must name ZATTRACTION as
     * ZA. ZPICTURE_CURSOR is filled only for subjects of type 'activity'; it concatenates each
     * picture's Z_PK, file name, attraction, uri and zidmtrip with "##" between fields and "||"
     * between pictures. For example, two pictures give "1##a.jpg##5##u##9||2##b.jpg##5##v##8".
     * Other types get an empty string.
     */
    public static final String[] attractionTranslatedColumns = new String[]{"ZA.Z_PK as " + "_id", "ZA.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZA.ZRATING as " + "ZA_ZRATING", translatedOrDefault("ZTRANSLATION.ZNAME", "ZA.ZNAME") + " as " + "ZA_ZNAME", "ZA.ZPICTURE as " + "ZA_ZPICTURE", translatedOrDefault("ZCATEGORYTRANSLATION.zname", "ZCATEGORY.zname") + " as " + "ZCATEGORY_ZNAME", "ZVISIT.ZORDERINPERIOD as " + "ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType as " + "ZVISIT_ZPERIODTYPE", "ZA.ZLATITUDE as " + "ZA_ZLATITUDE", "ZA.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZCITYAREA.ZNAME as " + "ZCITYAREA_ZNAME", "ZA.ZSUBJECT as " + "ZA_ZSUBJECT", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as " + "ZA_MAINCOLOR", "ZPOIVISIT.ZVISITED as " + "ZPOIVISIT_ZVISITED", "ZA.ZMUNICIPALITY as " + "ZA_ZMUNICIPALITY", "ZVISIT.ZSTART_TIME as " + "ZVISIT_ZSTART_TIME", "ZVISIT.ZVISIT_DURATION as " + "ZVISIT_ZVISIT_DURATION", "ZSUBJECT.ZTYPE as " + "ZTYPE", "ZDESCRIPTION.ZTEXTHTML as " + "ZDESCRIPTION_ZTEXTHTML", "ZCATEGORY.ZSYMBOL as " + "ZCATEGORY_ZSYMBOL", "ZA.ZIDSHARE as " + "ZA_ZIDSHARE", "ZVISIT.ZCOMMENTS as " + "ZVISIT_ZCOMMENTS", "ZVISIT.ZRESERVATION_CODE as " + "ZVISIT_ZRESERVATION_CODE", "ZVISIT.ZTYPE_OF_ROOM as " + "ZVISIT_ZTYPE_OF_ROOM", "ZVISIT.Z_PK as " + "ZVISIT_Z_PK", "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=ZA.z_pk limit 1 ) as ZA_HAS_YELP", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "(case when ZSUBJECT.ZTYPE =\'activity\' then " + "(SELECT group_concat( Z_PK  || \"##\" || ZIMAGEFILENAME  || \"##\" || zattraction  || \"##\" || zuri  || \"##\" || zidmtrip,\"||\") FROM zpicture" + " where ZA.Z_PK=zpicture.zattraction" + "  ORDER BY zposition asc ) else \'\' end) as ZPICTURE_CURSOR"};
    /**
     * Its sixteen items are identical to the first sixteen of attractionVisitOrderColumns, without
     * POI visit, timing, picture, share id or yelp items.
     */
    public static final String[] attractionTypedColumns = new String[]{"ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZIDMTRIP as " + "ZA_ZIDMTRIP", "ZATTRACTION.ZRATING as " + "ZA_ZRATING", attractionNameColumn(), "ZATTRACTION.ZPICTURE as " + "ZA_ZPICTURE", categoryNameColumn(), "ZVISIT.ZORDERINPERIOD as " + "ZVISIT_ZORDERINPERIOD", "ZVISIT.zperiodType as " + "ZVISIT_ZPERIODTYPE", "ZATTRACTION.ZLATITUDE as " + "ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as " + "ZA_ZLONGITUDE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZCITYAREA.ZNAME as " + "ZCITYAREA_ZNAME", "ZATTRACTION.ZSUBJECT as " + "ZA_ZSUBJECT", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as " + "ZA_MAINCOLOR"};
    /**
     * ZA_ZUSEDINTRIP is computed rather than read: 1 when a joined zvisit row has z_pk>0, else 0.
     * A LEFT JOIN with no visit gives NULL>0, which is not true, so the result is 0. The
     * in-current-day-period flag is 1 only when that visit's day number and period type equal
     * ztrip's current ones, so ztrip must be joined as well.
     */
    public static final String[] attractionUsedColumns = new String[]{"distinct (ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", " case when zvisit.z_pk>0 then 1 else 0 end as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", attractionNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP", categoryNameColumn(), "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED", "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP", "ZATTRACTION.ZFEATURED as ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT" + ".ZTYPE as ZTYPE", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", " case when zvisit.z_pk>0 and zvisit.zdaynumber=ztrip.ZCURRENTDAYNUMBER and zvisit.zperiodType=ztrip.ZCURRENTPERIOD  then 1 else 0 end as ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD", "(select  ZSOURCE.zurl  from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};

    /**
     * attractionUsedColumns plus the translated city-area name and municipality, which that array
     * lacks. It must stay below attractionUsedColumns, or the static initializer would pass null
     * and concatColumns would throw.
     */
    public static final String[] attractionCityAreaColumns = concatColumns(AttractionQueries.attractionUsedColumns
            , translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as " + "ZCITYAREA_ZNAME"
            , "ZATTRACTION.ZMUNICIPALITY as " + "ZA_ZMUNICIPALITY"
    );


    /**
     * Carries the raw zpoipricecategory.zprice of the joined row, whereas
     * attractionPriceCategoryColumns aggregates it with min().
     */
    public static final String[] attractionPriceColumns = new String[]{"distinct (ZATTRACTION.Z_PK) as _id", "zpoipricecategory.zprice as ZA_ZPRICECAT", "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", attractionNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP", "ZATTRACTION.ZNUMBEROFVOTES" + " as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED", "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP", "ZATTRACTION.ZFEATURED as " + "ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP"};
    /**
     * No POI visit, picture, city area or category name items, so only ZATTRACTION, ZCATEGORY,
     * ZSUBJECT and ZTRANSLATION need to be in the query.
     */
    public static final String[] attractionFeaturedColumns = new String[]{"distinct (ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", attractionNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZFEATURED as ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as " + "ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE"};
    /**
     * min(zpoipricecategory.zprice) is an aggregate, so it relies on the GROUP BY _id that
     * sortOrderClause emits. With that grouping, an attraction joined to prices 20 and 35 yields a
     * single row with ZA_ZPRICECAT 20.
     */
    public static final String[] attractionPriceCategoryColumns = new String[]{"distinct (ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", attractionNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as " + "ZA_ZCATEGORY_ZIDMTRIP", categoryNameColumn(), "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED", "ZPOIVISIT.ZTRIP as " + "ZPOIVISIT_ZTRIP", "ZATTRACTION.ZFEATURED as ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", "ZSUBJECT.ZTYPE as ZTYPE", "min(zpoipricecategory.zprice) as ZA_ZPRICECAT", "zattraction.ZBOOKINGID as ZA_ZBOOKINGID", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};
    /**
     * Same shape as attractionPriceCategoryColumns without price, booking or ZTYPE items, and with
     * an untranslated city-area name.
     */
    public static final String[] attractionPopularityColumns = new String[]{"distinct (ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK", attractionNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP", categoryNameColumn(), "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZSUBJECT.ZIDMTRIP as " + "ZIDMTRIP", "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED", "ZPOIVISIT.ZTRIP as " + "ZPOIVISIT_ZTRIP", "ZATTRACTION.ZFEATURED as ZA_ZFEATURED", "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};

    /**
     * Wide attraction projection with contact fields, visit placement and booking data.
     * ZA_ZUSEDINTRIP is derived from zvisit the same way as in attractionUsedColumns, so a zvisit
     * join is required.
     */
    public static final String[] attractionLocalColumns = new String[]{"ZATTRACTION.Z_PK as _id", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL", " case when zvisit.z_pk>0 then 1 else 0 end as ZA_ZUSEDINTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", attractionNameColumn(), "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA", "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP", "ZATTRACTION.ZSTREET as" + " ZA_ZSTREET", "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER", categoryNameColumn(), "ZCITYAREA.ZNAME as ZCITYAREA_ZNAME", "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZATTRACTION.ZISPRIVATE as ZA_ZISPRIVATE", "ZATTRACTION.ZPHONE as ZA_ZPHONE", "ZATTRACTION.ZADDRESS as ZA_ZADDRESS", "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE", "ZATTRACTION.ZFAX as ZA_ZFAX", "ZATTRACTION.ZZIP as ZA_ZZIP", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZCITYAREA.ZCITY as ZCITYAREA_ZCITY", "ZATTRACTION.ZEMAIL as ZA_ZEMAIL", "ZVISIT.Z_PK as ZVISIT_Z_PK", "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER", "ZVISIT.zperiodType as ZVISIT_ZPERIODTYPE", "ZVISIT.ZORDERINPERIOD as ZVISIT_ZORDERINPERIOD", "ZVISIT.ZATTRACTION as ZVISIT_ZATTRACTION", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", "ZATTRACTION.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS", "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID", "ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR", "ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING", "ZATTRACTION.ZCITY as ZA_ZCITY", attractionNameColumn(), "(select ZSOURCE.zurl from zsource left join ZSOURCETYPE on zsource.ZSOURCETYPE=ZSOURCETYPE.z_pk where ZSOURCETYPE.zvisible=1 and ZSOURCETYPE.zname='yelp' and ZSOURCE.ZPOI=zattraction.z_pk limit 1 ) as ZA_HAS_YELP"};
    /**
     * Exposes the raw ZTRANSLATION.ZNAME as ZA_ZNAME_TRADUCTION next to the untranslated
     * ZATTRACTION.ZNAME as ZA_ZNAME, so both names are available to the reader. The category name
     * still uses the fallback.
     */
    public static final String[] attractionTranslationColumns = new String[]{"  ZTRANSLATION.ZNAME as ZA_ZNAME_TRADUCTION", " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP", "ZATTRACTION.Z_PK as " + "_id", "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE", "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZRATING as ZA_ZRATING", "ZATTRACTION.ZNAME as ZA_ZNAME", "ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP", "ZATTRACTION.ZSTREET as ZA_ZSTREET", "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER", categoryNameColumn(), "ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE", "ZATTRACTION.ZPHONE as ZA_ZPHONE", "ZATTRACTION.ZADDRESS as ZA_ZADDRESS", "ZATTRACTION.ZHOMEPAGE as ZA_ZHOMEPAGE", "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY", "ZATTRACTION.ZEMAIL as ZA_ZEMAIL", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP", "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES", "ZATTRACTION.ZNUMBEROFROOMS as ZA_ZNUMBEROFROOMS", "ZATTRACTION.ZBOOKINGID as ZA_ZBOOKINGID", "ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE", "ZSUBJECT.ZSYMBOL as ZSYMBOL", "ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR", "ZSUBJECT.ZSHOW_RATING as ZSHOW_RATING", "ZSUBJECT.ZTYPE as ZTYPE", "ZATTRACTION.ZIDSHARE as ZA_ZIDSHARE", "ZATTRACTION.ZDURATION as " + "ZA_ZDURATION"};

    /**
     * Reads ZJOURNALENTRY but labels every entry field with the ZTRIPJOURNALENTRY_ prefix; the
     * subject symbol and colour come from zsubject. The leading DISTINCT covers the whole row.
     */
    public static final String[] journalEntryColumns = new String[]{"distinct(ZJOURNALENTRY.Z_PK) as _id", "ZJOURNALENTRY.zcreatedat as ZTRIPJOURNALENTRY_ZCREATEDAT", "ZJOURNALENTRY.ZTYPE as ZTRIPJOURNALENTRY_ZTYPE", "ZJOURNALENTRY.ZIMAGEFILENAME as ZTRIPJOURNALENTRY_ZIMAGEFILENAME", "ZJOURNALENTRY.ZTEXT as ZTRIPJOURNALENTRY_ZTEXT", "ZJOURNALENTRY.ZPOINAME as ZTRIPJOURNALENTRY_ZPOINAME", "ZJOURNALENTRY.ZPOIIDMTRIP as ZTRIPJOURNALENTRY_ZPOIIDMTRIP", "ZJOURNALENTRY.ZIDSHARE as ZTRIPJOURNALENTRY_ZIDSHARE", "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK as ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK", "ZJOURNALENTRY.ZJOURNAL as ZTRIPJOURNALENTRY_ZJOURNAL", "ZJOURNALENTRY.ZLATITUDE as ZTRIPJOURNALENTRY_ZLATITUDE", "ZJOURNALENTRY.ZLONGITUDE as ZTRIPJOURNALENTRY_ZLONGITUDE", "ZJOURNALENTRY.ZSHAREDAT as ZTRIPJOURNALENTRY_ZSHAREDAT", "ZJOURNALENTRY.ZUPDATEDAT as ZTRIPJOURNALENTRY_ZUPDATEDAT", "ZJOURNALENTRY.ZPOIIDLOCAL as ZTRIPJOURNALENTRY_ZPOIIDLOCAL", "ZJOURNALENTRY.ZSUBJECTIDMTRIP as ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP", "ZJOURNALENTRY.ZCATEGORYNAME as ZTRIPJOURNALENTRY_ZIDLOCAL", "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL", "ZJOURNALENTRY.ZPOIIDSHARE as ZTRIPJOURNALENTRY_ZPOIIDSHARE", "ZJOURNALENTRY.ZDATE as ZTRIPJOURNALENTRY_ZDATE", " ZJOURNALENTRY.ZCATEGORYNAME as ZTRIPJOURNALENTRY_ZCATEGORYNAME", "zsubject.ZSBJSMB as ZTRIPJOURNALENTRY_ZSBJSMB", "zsubject.ZSBJMC as ZTRIPJOURNALENTRY_ZSBJMC"};

    /**
     * Assigned in the static block that follows. Textual initialization order means anything built
     * from it must come after that block.
     */
    public static final String[] attractionRankedColumns;
    static {
        // Ranked projection that combines the city-area and subject-name translation fallbacks
        // with the popularity and POI visit fields. It needs ZCITYAREATRANSLATION,
        // ZSUBJECTTRANSLATION and zpicture in the query.
        attractionRankedColumns = new String[]{
                "distinct (ZATTRACTION.Z_PK) as _id",
                "ZATTRACTION.ZIDMTRIP as ZA_ZIDMTRIP",
                "ZATTRACTION.ZMUNICIPALITY as ZA_ZMUNICIPALITY",
                "ZATTRACTION.ZUSEDINTRIP as ZA_ZUSEDINTRIP",
                "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
                "ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE",
                "ZATTRACTION.ZRATING as ZA_ZRATING",
                "ZATTRACTION.ZPOPULARITYRANK as ZA_ZPOPULARITYRANK",
                attractionNameColumn(),
                "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
                "ZATTRACTION.ZPICTURE as ZA_ZPICTURE",
                "ZATTRACTION.ZCITYAREA as ZA_ZCITYAREA",
                "ZCATEGORY.ZIDMTRIP as ZA_ZCATEGORY_ZIDMTRIP",
                categoryNameColumn(),
                translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME") + " as ZCITYAREA_ZNAME",
                "ZATTRACTION.ZNUMBEROFVOTES as ZA_ZNUMBEROFVOTES",
                " ZATTRACTION.ZPRICERANGE as ZA_ZPRICERANGE",
                " ZATTRACTION.ZFAVORITE as ZA_ZFAVORITE",
                "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
                "ZPOIVISIT.ZVISITED as ZPOIVISIT_ZVISITED",
                "ZPOIVISIT.ZTRIP as ZPOIVISIT_ZTRIP",
                "ZATTRACTION.ZFEATURED as ZA_ZFEATURED",
                "ZSUBJECT.ZSYMBOL as ZSYMBOL",
                "ZSUBJECT.ZSHOW_PICTURE as ZSHOW_PICTURE",
                "ZSUBJECT.ZTYPE as ZTYPE",
                " zpicture.zidmtrip as ZA_ZPICTURE_IDMTRIP",
                subjectNameColumn()
        };
    }

    /**
     * A null location returns the very same columns array. Otherwise the location's getLatitude
     * and getLongitude go to appendDistanceColumn, which may also return the input unchanged.
     */
    public static String[] withOptionalDistance(final a_2 here, final String[] columns) {
        return (here != null) ? appendDistanceColumn(here.getLatitude(), here.getLongitude(), columns) : columns;
    }

    /**
     * When GeoUtils.isValidPosition accepts the pair, returns a new array one item longer whose
     * last item is MtripUtils.buildAttractionFormula's SQL aliased ZA_ZDISTANCE. Otherwise it
     * returns the input array itself. Callers therefore cannot assume a copy, nor that
     * ZA_ZDISTANCE exists.
     */
    public static String[] appendDistanceColumn(final double latitude, final double longitude, final String[] cols) {
        return GeoUtils.isValidPosition(latitude, longitude) ?
                                concatColumns(
                                    cols,
                                    MtripUtils.buildAttractionFormula(latitude, longitude) + " as ZA_ZDISTANCE"
                                      ) : cols;
    }

    /**
     * Allocates cols.length + extra.length slots, writes the extras at the tail, then copies cols
     * to the head; the two ranges never overlap, so the order of the steps does not matter. For
     * example, 3 cols and 2 extras give 5 slots with the extras at 3 and 4. With no extras the
     * result is a same-length copy, and a null cols or null extra array throws
     * NullPointerException.
     */
    public static String[] concatColumns(final String[] cols, final String... extra) {
        final String[] newArray = new String[cols.length + extra.length];
        for (int i = 0; i < extra.length; ++i) {
            newArray[cols.length + i] = extra[i];
        }
        System.arraycopy(cols, 0, newArray, 0, cols.length);
        return newArray;
    }

    /**
     * Joins the items with a bare comma and no space: {"a","b","c"} gives "a,b,c". An empty array
     * gives an empty string, and a null element is written as "null" by StringBuilder.
     */
    public static String joinColumns(final String[] cols) {
        final StringBuilder columns = new StringBuilder();
        for (int length = cols.length, i = 0; i < length; ++i) {
            columns.append(cols[i]);
            // Adds the separator only between items, never after the last one.
            if (i != length - 1) {
                columns.append(",");
            }
        }
        return columns.toString();
    }

    /**
     * Maps a sort key, compared case-insensitively, to a GROUP BY plus ORDER BY suffix. A null or
     * unrecognised key falls through to the default at the end. Names are trimmed and compared
     * with SQLite's NOCASE collation, so surrounding spaces and ASCII letter case do not affect
     * order. Most branches group by _id, which the chosen column array must alias.
     */
    private static String sortOrderClause(String sort) {
        // City-area name first, then featured entries before others within an area, then
        // attraction name.
        if ("cityArea.name".equalsIgnoreCase(sort))
            return " group by _id order by trim(ZCITYAREA_ZNAME) COLLATE NOCASE "  + " asc ," +
                    "ZATTRACTION.ZFEATURED desc, trim(ZA_ZNAME) COLLATE NOCASE "  + " asc ";

        // %s is filled with the optional distance ordering
        if ("distance".equalsIgnoreCase(sort))
            return " group by _id order by " + " %s" + " trim(ZA_ZNAME) COLLATE NOCASE "  + " , trim(ZA_ZNAME) COLLATE NOCASE ";

        // Municipality only, with no secondary key, so ties keep whatever order SQLite produces.
        if ("municipality".equalsIgnoreCase(sort))
            return " group by _id order by trim(ZA_ZMUNICIPALITY) COLLATE NOCASE asc ";

        // Featured entries first, then name. "subject.name" below returns the identical clause.
        if ("name".equalsIgnoreCase(sort))
            return " group by _id order by ZATTRACTION.ZFEATURED desc, trim(ZA_ZNAME) COLLATE NOCASE ";

        if ("popularityRank".equalsIgnoreCase(sort))
            return " group by _id order by ZATTRACTION.ZFEATURED desc,ZA_ZPOPULARITYRANK desc , trim(ZA_ZNAME) COLLATE NOCASE asc ";

        if ("price".equalsIgnoreCase(sort))
            return " group by _id order by ZA_ZPRICERANGE desc ," + "trim(ZA_ZNAME) COLLATE NOCASE asc ";

        if ("subject.name".equalsIgnoreCase(sort))
            return " group by _id order by ZATTRACTION.ZFEATURED desc, trim(ZA_ZNAME) COLLATE NOCASE ";

        // Name-only ordering; "ac_date" below produces the same text.
        if ("trip_dates".equalsIgnoreCase(sort))
            return " group by _id order by trim(ZA_ZNAME) COLLATE NOCASE ";

        if ("ac_date".equalsIgnoreCase(sort))
            return " group by _id order by trim(ZA_ZNAME) COLLATE NOCASE ";

        // Groups by the trimmed municipality, collapsing the result to one row per distinct value.
        if ("municipality_header".equalsIgnoreCase(sort))
            return " group by trim(ZA_ZMUNICIPALITY) order by " + "trim(ZA_ZMUNICIPALITY) COLLATE NOCASE asc ";

        // Same collapsing as the municipality header, but per distinct trimmed city-area name.
        if ("cityArea.name_header".equalsIgnoreCase(sort))
            return " group by trim(ZCITYAREA_ZNAME) order by "
                    + "trim(ZCITYAREA_ZNAME) COLLATE NOCASE "  + " asc ";

        // Default: featured first, then higher popularity rank, then name.
        return " group by _id order by ZATTRACTION" + ".ZFEATURED desc,"
                + "ZA_ZPOPULARITYRANK desc , trim(ZA_ZNAME) COLLATE NOCASE asc ";
    }

    /**
     * Passes a null location and false, so a "distance" key gets an empty distance term and orders
     * by name only.
     */
    public static String sortClause(final String sort) {
        return sortClauseWithDistance( sort, null, false);
    }

    /**
     * The "distance" template's %s is filled with the distance formula followed by " desc ," only
     * when ascending is true, location is non-null and location.h() returns true. Otherwise it is
     * filled with an empty string, leaving name ordering. The formula is repeated here rather than
     * using the ZA_ZDISTANCE alias, so the ordering does not require the distance column to be
     * selected.
     */
    public static String sortClauseWithDistance(final String sort, final a_2 location,  boolean ascending) {
        // Only this key goes through String.format; the formula is passed as an argument, so '%'
        // characters inside it are not read as format specifiers.
        if ("distance".equalsIgnoreCase(sort))
            return String.format(sortOrderClause(sort),
                    ascending && location != null && location.h() ?
                            MtripUtils.buildAttractionFormula(location.getLatitude(), location.getLongitude())
                            + " desc ,"
                            : "") + " ";
        // Every other key has no placeholder and is returned unformatted; location and ascending
        // have no effect on it.
        return sortOrderClause(sort);
    }
}
