package com.tortemex.shopping.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Content provider over the local "shopping.db". It serves four tables, each through a table URI
 * and a numeric item URI under the "com.tortemex.shopping" authority.
 */
public class ShoppingProvider extends ContentProvider {
  private static final UriMatcher sUriMatcher;
  /** Goods table */

  private static final int GOODS = 1;

  private static final int GOODS_ID = 2;
  /** Category table */

  private static final int CATEGORIES = 3;

  private static final int CATEGORY_ID = 4;
  /** Ad table */

  private static final int ADS = 5;

  private static final int AD_ID = 6;
  /** Message table */

  private static final int MESSAGES = 7;

  private static final int MESSAGE_ID = 8;
  /** goods table */

  private static HashMap<String, String> sGoodsProjectionMap;
  /** category table */

  private static HashMap<String, String> sCategoriesProjectionMap;
  /** ad table */

  private static HashMap<String, String> sAdsProjectionMap;
  /** message table */

  private static HashMap<String, String> sMessagesProjectionMap;

  private DatabaseHelper mDatabaseHelper;

  /**
   * Creates and upgrades the four tables. The database file is opened only on the first
   * getWritableDatabase call, not when the helper is built.
   */
  static class DatabaseHelper extends SQLiteOpenHelper {
  
    public DatabaseHelper(Context context) {
        // Raising DATABASE_VERSION makes onUpgrade drop and recreate every table; onCreate alone
        // runs only when the file does not exist yet, so any schema change has to come with a
        // higher version.
        super(context, Shopping.DATABASE_NAME, null, Shopping.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // _id INTEGER PRIMARY KEY is the SQLite rowid, so the value insert returns is the _id used
      // in item URIs. The separate "id" column is ordinary data and is not the key.
      db.execSQL("CREATE TABLE goods (_id INTEGER PRIMARY KEY, id INTEGER,name TEXT,price DOUBLE,"
          + "type TEXT,address TEXT,preference TEXT,url TEXT,bigimagepath TEXT,"
          + "middleimagepath TEXT,smallimagepath TEXT,smallurl TEXT,middleurl TEXT,"
          + "freepost TEXT,sales INTEGER,old_price DOUBLE,discount TEXT,intro TEXT,"
          + "from_shop TEXT,num_iid TEXT,baoyou TEXT,cuxiao TEXT,fuwu TEXT,haoping TEXT,"
          + "zhongping TEXT,chaping TEXT);");
      db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, categoryName TEXT,"
          + "categoryUrl TEXT,editable INTEGER,alreadyAdd INTEGER,type INTEGER,"
          + "categoryId INTEGER);");
      db.execSQL("CREATE TABLE ad (_id INTEGER PRIMARY KEY, goodsUrl TEXT,imgUrl TEXT,"
          + "title TEXT,type TEXT,categoryId TEXT);");
      db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY, id TEXT,url TEXT,title TEXT,"
          + "channel_id TEXT,add_time TEXT,show_time TEXT,has_show TEXT,type TEXT,"
          + "categoryId TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Every upgrade throws away all rows in all four tables and rebuilds them through onCreate,
      // so no data survives a version change.
      db.execSQL("DROP TABLE IF EXISTS goods;");
      db.execSQL("DROP TABLE IF EXISTS category;");
      db.execSQL("DROP TABLE IF EXISTS ad;");
      db.execSQL("DROP TABLE IF EXISTS message;");
      onCreate(db);
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    String myWhere;
    long id;
    int count;
    // Table URIs pass the caller's selection straight through. Item URIs add the id from the path
    // on top of it.
    switch (sUriMatcher.match(uri)) {
      case GOODS:
        count = db.delete("goods", selection, selectionArgs);
        break;

      case CATEGORIES:
        count = db.delete("category", selection, selectionArgs);
        break;

      case ADS:
        count = db.delete("ad", selection, selectionArgs);
        break;

      case MESSAGES:
        count = db.delete("message", selection, selectionArgs); 
        break;

      case GOODS_ID:
        // For goodses/5 the path segments are ["goodses", "5"], so index 1 is the id.
        String goods_id = uri.getPathSegments().get(1);
        // UriMatcher's "#" accepts any run of digits, so a segment too long for a long makes
        // parseLong throw NumberFormatException before anything is deleted.
        id = Long.parseLong(goods_id);
        // Example: URI goodses/5 with selection "type=?" gives "_id=5 AND (type=?)". The
        // parentheses keep an OR inside the caller's selection from reaching rows other than 5.
        myWhere = TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " AND (" + selection + ")";
        count = db.delete("goods", myWhere, selectionArgs);
        break;

      case CATEGORY_ID:
        String category_id = uri.getPathSegments().get(1);
        id = Long.parseLong(category_id);
        myWhere = TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " AND (" + selection + ")";
        count = db.delete("category", myWhere, selectionArgs);
        break;

      case AD_ID:
        String ad_id = uri.getPathSegments().get(1);
        id = Long.parseLong(ad_id);
        myWhere = TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " AND (" + selection + ")";
        count = db.delete("ad", myWhere, selectionArgs);
        break;

      case MESSAGE_ID:
        String message_id = uri.getPathSegments().get(1);
        id = Long.parseLong(message_id);
        myWhere = TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " AND (" + selection + ")";
        count = db.delete("message", myWhere, selectionArgs);
        break;

      default:
        throw new IllegalArgumentException("Cannot delete from URL: " + uri);
    }
    // Notifies the URI that was passed in, even when count is 0. An item delete therefore notifies
    // the item URI, not the table URI.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    String type = null;
    // Table URIs map to a vnd.android.dir type and item URIs to vnd.android.item. Anything else
    // throws.
    switch (sUriMatcher.match(uri)) {
      case GOODS:
        type = "vnd.android.dir/vnd.ifeng.goods";
        break;

      case GOODS_ID:
        type = "vnd.android.item/vnd.ifeng.goods";
        break;

      case CATEGORIES:
        type = "vnd.android.dir/vnd.ifeng.category";
        break;

      case CATEGORY_ID:
        type = "vnd.android.item/vnd.ifeng.category";
        break;

      case ADS:
        type = "vnd.android.dir/vnd.ifeng.ad";
        break;

      case AD_ID:
        type = "vnd.android.item/vnd.ifeng.ad";
        break;

      case MESSAGES:
        type = "vnd.android.dir/vnd.ifeng.message";
        break;

      case MESSAGE_ID:
        type = "vnd.android.item/vnd.ifeng.message";
        break;

      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return type;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri ur = null;
    // Only table URIs are accepted. Inserting through an item URI throws.
    switch (sUriMatcher.match(uri)) {
      case GOODS:
        ur = handleInsertGoods(uri, values);
        break;

      case CATEGORIES:
        ur = handleInsertCategories(uri, values);
        break;

      case ADS:
        ur = handleInsertAds(uri,values);
        break;
        
      case MESSAGES:
        ur = handleInsertMessages(uri,values);
        break;

      default:
        throw new IllegalArgumentException("Cannot insert into URL: " + uri);
    }
    return ur;
  }

  private Uri handleInsertGoods(Uri uri, ContentValues initialValues) {
    // Repeats the match so the helper cannot write into this table with another table's URI.
    if (sUriMatcher.match(uri) != GOODS) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    ContentValues values;
    if (initialValues != null) {
      // Works on a copy, so the caller's ContentValues are never changed. A null argument becomes
      // an empty set.
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }


    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    // Performs the insert and returns the ID of the new goods.
    long rowId = db.insert("goods", // The goods table
        null, // No null column hack
        values // A map of column names, and the values to
               // insert into
               // the columns.
        );
    // If the insert succeeded, the rowId exists
    if (rowId > 0) {
      // Creates a URI with the goods ID pattern and the new row ID
      // appended
      // to it.
      Uri goodsUri = ContentUris.withAppendedId(Shopping.Goods_Table.CONTENT_URI, rowId);
      // Notifies observers registered against this provider that the
      // data has
      // changed.
      getContext().getContentResolver().notifyChange(goodsUri, null);
      // Observers are told about the new row's URI, not the table URI, and the caller gets that
      // same row URI back.
      return goodsUri;
    }
    return null;
  }
  private Uri handleInsertCategories(Uri uri, ContentValues initialValues){
    if (sUriMatcher.match(uri) != CATEGORIES) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    ContentValues values;
    if (initialValues != null) {
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }


    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    // Performs the insert and returns the ID of the new categories.
    long rowId = db.insert("category", // The category table
        null, // No null column hack
        values // A map of column names, and the values to
               // insert into
               // the columns.
        );
    // If the insert succeeded, the rowId exists
    if (rowId > 0) {
      // Creates a URI with the category ID pattern and the new row ID
      // appended
      // to it.
      Uri categoriesUri = ContentUris.withAppendedId(Shopping.Category_Table.CONTENT_URI, rowId);
      // Notifies observers registered against this provider that the
      // data has
      // changed.
      getContext().getContentResolver().notifyChange(categoriesUri, null);
      return categoriesUri;
    }
    return null;
  }
  private Uri handleInsertAds(Uri uri, ContentValues initialValues){
    if (sUriMatcher.match(uri) != ADS) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    ContentValues values;
    if (initialValues != null) {
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }


    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    // Performs the insert and returns the ID of the new ads.
    long rowId = db.insert("ad", // The AD table
        null, // No null column hack
        values // A map of column names, and the values to
               // insert into
               // the columns.
        );
    // If the insert succeeded, the rowId exists
    if (rowId > 0) {
      // Creates a URI with the ad ID pattern and the new row ID
      // appended
      // to it.
      Uri adUri = ContentUris.withAppendedId(Shopping.AD_TABLE.CONTENT_URI, rowId);
      // Notifies observers registered against this provider that the
      // data has
      // changed.
      getContext().getContentResolver().notifyChange(adUri, null);
      return adUri;
    }
    return null;
  }
  private Uri handleInsertMessages(Uri uri, ContentValues initialValues){
    if (sUriMatcher.match(uri) != MESSAGES) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

    ContentValues values;
    if (initialValues != null) {
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }


    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    // Performs the insert and returns the ID of the new message.
    long rowId = db.insert("message", // The message table
        null, // No null column hack
        values // A map of column names, and the values to
               // insert into
               // the columns.
        );
    // If the insert succeeded, the rowId exists
    if (rowId > 0) {
      // Creates a URI with the message ID pattern and the new row ID
      // appended
      // to it.
      Uri messageUri = ContentUris.withAppendedId(Shopping.MESSAGE_TABLE.CONTENT_URI, rowId);
      // Notifies observers registered against this provider that the
      // data has
      // changed.
      getContext().getContentResolver().notifyChange(messageUri, null);
      return messageUri;
    }
    return null;
  }
  @Override
  public boolean onCreate() {
    // Only builds the helper, so the provider starts without touching the disk. Returning true
    // reports a successful load.
    mDatabaseHelper = new DatabaseHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    String orderBy;
    Cursor c = null;
    switch (sUriMatcher.match(uri)) {
      case GOODS:
        // Without an explicit order, goods come back highest _id first. The other tables pass the
        // caller's order through as given, and null leaves the order to SQLite.
        if (TextUtils.isEmpty(sortOrder)) {
          orderBy = "_id DESC";
        } else {
          orderBy = sortOrder;
        }
        c = handleQueryGoodses(uri, projection, selection, selectionArgs, orderBy);
        break;


      case GOODS_ID:
        if (TextUtils.isEmpty(sortOrder)) {
          orderBy = "_id DESC";
        } else {
          orderBy = sortOrder;
        }
        c = handleQueryGoods(uri, projection, selection, selectionArgs, orderBy);
        break;

      case CATEGORIES:
        c = handleQueryCategories(uri, projection, selection, selectionArgs, sortOrder);
        break;

      case CATEGORY_ID:
        c = handleQueryCategory(uri, projection, selection, selectionArgs, sortOrder);
        break;

      case ADS:
        c = handleQueryAds(uri,projection,selection,selectionArgs,sortOrder);
        break;

      case AD_ID:
        c = handleQueryAd(uri,projection,selection,selectionArgs,sortOrder);
        break;
        
      case MESSAGES:
        if(TextUtils.isEmpty(sortOrder)){
          
        }
        c = handleQueryMessages(uri,projection,selection,selectionArgs,sortOrder);
        break;

      case MESSAGE_ID:
        if(TextUtils.isEmpty(sortOrder)){
          
        }
        c = handleQueryMessage(uri,projection,selection,selectionArgs,sortOrder);
        break;
    }

    return c;
  }

  private Cursor handleQueryGoodses(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Table-wide query with no implicit filter; the caller's selection and args are applied as
    // given.
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("goods");
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      // Ties the cursor to the request URI, so notifyChange from insert or delete on this URI
      // makes observers of the cursor reload.
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }

  private Cursor handleQueryGoods(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Single-row query: the id from the path always restricts the result, whatever selection is
    // passed.
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("goods");
    /*
     * Restricts the query to the row id taken from the URI
     */
    qb.appendWhere("_id=");
    // Index 1 is the segment matched by "#" in the URI pattern, so only digits reach the where
    // clause. SQLiteQueryBuilder then combines it with the caller's selection as "(_id=N) AND
    // (selection)".
    qb.appendWhere(uri.getPathSegments().get(1));
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }

  private Cursor handleQueryCategories(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("category");
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }

  private Cursor handleQueryCategory(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("category");
    /*
     * Restricts the query to the row id taken from the URI
     */
    qb.appendWhere("_id=");
    qb.appendWhere(uri.getPathSegments().get(1));
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }
  
  private Cursor handleQueryAds(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("ad");
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }

  private Cursor handleQueryAd(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("ad");
    /*
     * Restricts the query to the row id taken from the URI
     */
    qb.appendWhere("_id=");
    qb.appendWhere(uri.getPathSegments().get(1));
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }
  
  private Cursor handleQueryMessages(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("message");
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }

  private Cursor handleQueryMessage(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables("message");
    /*
     * Restricts the query to the row id taken from the URI
     */
    qb.appendWhere("_id=");
    qb.appendWhere(uri.getPathSegments().get(1));
    /*
     * Does the query against the table and returns a Cursor object
     */
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    Cursor ret = qb.query(db, // The database to query
        projection, // The columns to return from the query
        selection, // The columns for the where clause
        selectionArgs, // The values for the where clause
        null, // don't group the rows
        null, // don't filter by row groups
        sortOrder // The sort order
        );
    if (ret != null) {
      ret.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return ret;
  }
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Table URIs update every row that the caller's selection matches; a null selection updates
    // every row in the table.
    SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
    int count = 0;
    switch (sUriMatcher.match(uri)) {
      case GOODS:
        count = db.update("goods", values, selection, selectionArgs);
        break;
        
      case GOODS_ID:
        String goods_id = uri.getPathSegments().get(1);
        // Item URIs add the id from the path on top of the caller's selection, as delete does.
        count = db.update("goods", values, TextUtils.isEmpty(selection) ? "_id=" + goods_id : "_id=" + goods_id + " AND (" + selection + ")", selectionArgs);
        break;
        
      case CATEGORIES:
        count = db.update("category", values, selection, selectionArgs);
        break;
        
      case CATEGORY_ID:
        String category_id = uri.getPathSegments().get(1);
        count = db.update("category", values, TextUtils.isEmpty(selection) ? "_id=" + category_id : "_id=" + category_id + " AND (" + selection + ")", selectionArgs);
        break;
        
      case ADS:
        count = db.update("ad", values, selection, selectionArgs);
        break;
        
      case AD_ID:
        String ad_id = uri.getPathSegments().get(1);
        count = db.update("ad", values, TextUtils.isEmpty(selection) ? "_id=" + ad_id : "_id=" + ad_id + " AND (" + selection + ")", selectionArgs);
        break;
        
      case MESSAGES:
        count = db.update("message", values, selection, selectionArgs);
        break;
        
      case MESSAGE_ID:
        String message_id = uri.getPathSegments().get(1);
        count = db.update("message", values, TextUtils.isEmpty(selection) ? "_id=" + message_id : "_id=" + message_id + " AND (" + selection + ")", selectionArgs);
        break;
    }
    // Notifies the URI that was passed in, as delete does.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  static {
    // Unmatched URIs map to NO_MATCH. The authority must equal the one the provider is declared
    // under, or no URI will ever match.
    sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    sUriMatcher.addURI("com.tortemex.shopping", "goodses", GOODS);
    // "#" matches a single all-digit segment, so goodses/abc or goodses/5/x falls through to
    // NO_MATCH.
    sUriMatcher.addURI("com.tortemex.shopping", "goodses/#", GOODS_ID);
    sUriMatcher.addURI("com.tortemex.shopping", "categories", CATEGORIES);
    sUriMatcher.addURI("com.tortemex.shopping", "categories/#", CATEGORY_ID);
    sUriMatcher.addURI("com.tortemex.shopping", "ads", ADS);
    sUriMatcher.addURI("com.tortemex.shopping", "ads/#", AD_ID);
    sUriMatcher.addURI("com.tortemex.shopping", "messages", MESSAGES);
    sUriMatcher.addURI("com.tortemex.shopping", "messages/#", MESSAGE_ID);
    /*
     * Creates and initializes a projection map that returns all columns
     */
    // Goods projection map.
    sGoodsProjectionMap = new HashMap<String, String>();
    sGoodsProjectionMap.put("_id", "_id");
    sGoodsProjectionMap.put("id", "id");
    sGoodsProjectionMap.put("name", "name");
    sGoodsProjectionMap.put("price", "price");
    sGoodsProjectionMap.put("type", "type");
    sGoodsProjectionMap.put("address", "address");
    sGoodsProjectionMap.put("preference", "preference");
    sGoodsProjectionMap.put("url", "url");
    sGoodsProjectionMap.put("bigimagepath", "bigimagepath");
    sGoodsProjectionMap.put("middleimagepath", "middleimagepath");
    sGoodsProjectionMap.put("smallimagepath", "smallimagepath");
    sGoodsProjectionMap.put("smallurl", "smallurl");
    sGoodsProjectionMap.put("middleurl", "middleurl");
    sGoodsProjectionMap.put("freepost", "freepost");
    sGoodsProjectionMap.put("sales", "sales");
    sGoodsProjectionMap.put("old_price", "old_price");
    sGoodsProjectionMap.put("discount", "discount");
    sGoodsProjectionMap.put("intro", "intro");
    sGoodsProjectionMap.put("from_shop", "from_shop");
    sGoodsProjectionMap.put("num_iid", "num_iid");
    sGoodsProjectionMap.put("baoyou", "baoyou");
    sGoodsProjectionMap.put("cuxiao", "cuxiao");
    sGoodsProjectionMap.put("fuwu", "fuwu");
    sGoodsProjectionMap.put("haoping", "haoping");
    sGoodsProjectionMap.put("zhongping", "zhongping");
    sGoodsProjectionMap.put("chaping", "chaping");
    // categories projection map;
    sCategoriesProjectionMap = new HashMap<String, String>();
    sCategoriesProjectionMap.put("_id", "_id");
    sCategoriesProjectionMap.put("categoryName", "categoryName");
    sCategoriesProjectionMap.put("categoryUrl", "categoryUrl");
    sCategoriesProjectionMap.put("editable", "editable");
    sCategoriesProjectionMap.put("alreadyAdd", "alreadyAdd");
    sCategoriesProjectionMap.put("type", "type");
    sCategoriesProjectionMap.put("categoryId", "categoryId");
    // ad projection map;
    sAdsProjectionMap = new HashMap<String, String>();
    sAdsProjectionMap.put("_id", "_id");
    sAdsProjectionMap.put("imgUrl", "imgUrl");
    sAdsProjectionMap.put("goodsUrl", "goodsUrl");
    sAdsProjectionMap.put("title", "title");
    sAdsProjectionMap.put("type", "type");
    sAdsProjectionMap.put("categoryId", "categoryId");
    
    //  messages projection map;
    sMessagesProjectionMap = new HashMap<String,String>();
    sMessagesProjectionMap.put("_id", "_id");
    sMessagesProjectionMap.put("id", "id");
    sMessagesProjectionMap.put("url", "url");
    sMessagesProjectionMap.put("title", "title");
    sMessagesProjectionMap.put("channel_id", "channel_id");
    sMessagesProjectionMap.put("add_time", "add_time");
    sMessagesProjectionMap.put("show_time", "show_time");
    sMessagesProjectionMap.put("has_show", "has_show");
    sAdsProjectionMap.put("type", "type");
    sAdsProjectionMap.put("categoryId", "categoryId");
  }
}
