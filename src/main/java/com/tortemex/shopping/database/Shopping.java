/*
 * Holds the fixed names and addresses for a content-provider-backed SQLite database: the provider
 * authority, the database file name, the schema version, and one nested class per table for ads,
 * categories, goods and messages. Each nested class pairs a table name with a content URI built
 * from the shared authority, directory and single-item MIME strings, and its column names.
 * Implementing BaseColumns adds the inherited _id and _count column names to every table. All
 * members are static constants, so nothing here keeps state.
 */
package com.tortemex.shopping.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class Shopping {
	public static final String AUTHORITY = "com.tortemex.shopping";
	// 数据库文件名
	public static final String DATABASE_NAME = "shopping.db";
	// 数据库版本号
	public static final int DATABASE_VERSION = 8;

	public static final class AD_TABLE implements BaseColumns {
		public static final String TABLE_NAME_AD = "ad";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/ads");
		/**
		 * Gives "vnd.android.dir/vnd.ifeng.ad" for multi-row results, while CONTENT_ITEM_TYPE
		 * gives the single-row form with the same suffix.
		 */
		public static final String CONTENT_TYPE = "vnd.android.dir"
				+ "/vnd.ifeng.ad";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.item"
				+ "/vnd.ifeng.ad";
		public static final String TYPE = "type";
		public static final String IMAGE_URL = "imgUrl";
		public static final String GOODS_URL = "goodsUrl";
		public static final String CATEGORYID = "categoryId";
		public static final String TITLE = "title";
	}

	public static final class Category_Table implements BaseColumns {
		public static final String TABLE_NAME_CATEGORIES = "category";
		/**
		 * The URI path is plural ("categories") while the table is "category", so URI matching and
		 * SQL must each use their own name.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/categories");
		public static final String CONTENT_TYPE = "vnd.android.dir"
				+ "/vnd.ifeng.category";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.item"
				+ "/vnd.ifeng.category";
		public static final String TYPE = "type";
		public static final String CATEGORY_ID = "categoryId";
		public static final String CATEGORY_NAME = "categoryName";
		public static final String CATEGORY_URL = "categoryUrl";
		public static final String ALREADY_ADD = "alreadyAdd";
		public static final String EDITABLE = "editable";
	}

	public static final class Goods_Table implements BaseColumns {
		public static final String TABLE_NAME_GOODS = "goods";
		/**
		 * Sorts by the inherited _id, so the most recently inserted goods rows come first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/goodses");
		public static final String CONTENT_TYPE = "vnd.android.dir"
				+ "/vnd.ifeng.goods";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.item"
				+ "/vnd.ifeng.goods";
		public static final String TYPE = "type";
		/**
		 * "id" is a separate column from BaseColumns._ID ("_id"), and the two must not be confused
		 * in queries.
		 */
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String URL = "url";
		public static final String SMALL_URL = "smallurl";
		public static final String MIDDLE_URL = "middleurl";
		public static final String SALES = "sales";
		public static final String OLD_PRICE = "old_price";
		public static final String PRICE = "price";
		public static final String DISCOUNT = "discount";
		public static final String CUXIAO = "cuxiao";
		public static final String FREE_POST = "freepost";
		public static final String FUWU = "fuwu";
		public static final String ZHONGPING = "zhongping";
		public static final String HAOPING = "haoping";
		public static final String BAOYOU = "baoyou";
		public static final String CHAPING = "chaping";
		public static final String ADDRESS = "address";
		public static final String INTRO = "intro";
		public static final String SMALLIMAGEPATH = "smallimagepath";
		public static final String MIDDLEIMAGEPATH = "middleimagepath";
		public static final String BIGIMAGEPATH = "bigimagepath";
		public static final String NUM_IID = "num_iid";
		public static final String PREFERENCE = "preference";
		/**
		 * The column is named from_shop rather than from, which is an SQL keyword and would need
		 * quoting.
		 */
		public static final String FROM = "from_shop";// 来自哪个渠道
	}

	public static final class MESSAGE_TABLE implements BaseColumns {
		public static final String TABLE_NAME_MESSAGE = "message";
		/**
		 * Ascending _id returns messages oldest-inserted first, the opposite of the goods default
		 * order.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/messages");
		public static final String CONTENT_TYPE = "vnd.android.dir"
				+ "/vnd.ifeng.message";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.item"
				+ "/vnd.ifeng.message";
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String URL = "url";
		public static final String HAS_SHOW = "has_show";
		/**
		 * The column names "type" and "categoryId" repeat across tables, so a query joining tables
		 * needs table-qualified names.
		 */
		public static final String TYPE = "type";
		public static final String ADD_TIME = "add_time";// 拉取的时间
		public static final String SHOW_TIME = "show_time";
		public static final String CATEGORYID = "categoryId";
		public static final String CHANNEL_ID = "channel_id";
	}
}
