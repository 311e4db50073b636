/*
 * Carries one product as a mutable bean that also serialises itself through Parcelable, so it can
 * travel in Intents or saved state. writeToParcel writes the 25 fields in declaration order, and
 * the private Parcel constructor, reached only through CREATOR, reads them back in that same
 * order. Any added, removed or moved field must change both methods in step, or every later value
 * lands in the wrong field.
 */
package com.tortemex.shopping.ui.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品。字段名与服务器返回的 JSON 一致；可放入 Intent 和保存的状态中。
 */
public class Goods implements Parcelable {
	/**
	 * Numeric id; 0 when never set.
	 */
	private int id;
	private String name;
	/**
	 * Kept as a double, so a value such as 19.9 is not stored exactly and should be formatted
	 * before display.
	 */
	private double price;
	private String type;
	private String address;
	private String preference;
	private String url;
	private String bigimagepath;
	private String middleimagepath;
	private String smallimagepath;
	/**
	 * smallurl and middleurl have getters but no setters; within this class only the parcel
	 * constructor assigns them.
	 */
	private String smallurl;
	private String middleurl;
	private String freePost;
	private int sales;
	private double old_price;
	/**
	 * Held as text, unlike price and old_price.
	 */
	private String discount;
	private String intro;
	private String from;
	private String num_iid;
	private String baoyou;
	private String cuxiao;
	private String fuwu;
	private String haoping;
	private String zhongping;
	private String chaping;

	/**
	 * Public no-argument constructor for code that builds a Goods and fills it through the
	 * setters.
	 */
	public Goods() {
	}

	/**
	 * Each read takes the next value from the parcel's current position, so order alone pairs
	 * values with fields; a string written as null reads back as null.
	 */
	private Goods(Parcel in) {
		id = in.readInt();
		name = in.readString();
		price = in.readDouble();
		type = in.readString();
		address = in.readString();
		preference = in.readString();
		url = in.readString();
		bigimagepath = in.readString();
		middleimagepath = in.readString();
		smallimagepath = in.readString();
		smallurl = in.readString();
		middleurl = in.readString();
		freePost = in.readString();
		sales = in.readInt();
		old_price = in.readDouble();
		discount = in.readString();
		intro = in.readString();
		from = in.readString();
		num_iid = in.readString();
		baoyou = in.readString();
		cuxiao = in.readString();
		fuwu = in.readString();
		haoping = in.readString();
		zhongping = in.readString();
		chaping = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPreference() {
		return preference;
	}

	public void setPreference(String preference) {
		this.preference = preference;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBigimagepath() {
		return bigimagepath;
	}

	public void setBigimagepath(String bigimagepath) {
		this.bigimagepath = bigimagepath;
	}

	public String getMiddleimagepath() {
		return middleimagepath;
	}

	public void setMiddleimagepath(String middleimagepath) {
		this.middleimagepath = middleimagepath;
	}

	public String getSmallimagepath() {
		return smallimagepath;
	}

	public void setSmallimagepath(String smallimagepath) {
		this.smallimagepath = smallimagepath;
	}

	public String getSmallurl() {
		return smallurl;
	}

	public String getMiddleurl() {
		return middleurl;
	}

	public String getFreePost() {
		return freePost;
	}

	public void setFreePost(String freePost) {
		this.freePost = freePost;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public double getOld_price() {
		return old_price;
	}

	public void setOld_price(double old_price) {
		this.old_price = old_price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getBaoyou() {
		return baoyou;
	}

	public void setBaoyou(String baoyou) {
		this.baoyou = baoyou;
	}

	public String getCuxiao() {
		return cuxiao;
	}

	public void setCuxiao(String cuxiao) {
		this.cuxiao = cuxiao;
	}

	public String getFuwu() {
		return fuwu;
	}

	public void setFuwu(String fuwu) {
		this.fuwu = fuwu;
	}

	public String getHaoping() {
		return haoping;
	}

	public void setHaoping(String haoping) {
		this.haoping = haoping;
	}

	public String getZhongping() {
		return zhongping;
	}

	public void setZhongping(String zhongping) {
		this.zhongping = zhongping;
	}

	public String getChaping() {
		return chaping;
	}

	public void setChaping(String chaping) {
		this.chaping = chaping;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// 写入顺序须与 Goods(Parcel) 的读取顺序一致
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings go through writeString, which accepts null; ints and doubles are written as
		// fixed-width primitives.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeDouble(price);
		dest.writeString(type);
		dest.writeString(address);
		dest.writeString(preference);
		dest.writeString(url);
		dest.writeString(bigimagepath);
		dest.writeString(middleimagepath);
		dest.writeString(smallimagepath);
		dest.writeString(smallurl);
		dest.writeString(middleurl);
		dest.writeString(freePost);
		dest.writeInt(sales);
		dest.writeDouble(old_price);
		dest.writeString(discount);
		dest.writeString(intro);
		dest.writeString(from);
		dest.writeString(num_iid);
		dest.writeString(baoyou);
		dest.writeString(cuxiao);
		dest.writeString(fuwu);
		dest.writeString(haoping);
		dest.writeString(zhongping);
		dest.writeString(chaping);
	}

	/**
	 * Android looks up this public static final field by name when unmarshalling a Goods, so
	 * renaming it or making it non-static breaks reading one from an Intent.
	 */
	public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {

		@Override
		public Goods createFromParcel(Parcel in) {
			return new Goods(in);
		}

		@Override
		public Goods[] newArray(int size) {
			// Returns an array of nulls of the requested size, used when a parcel holds a typed
			// array of Goods.
			return new Goods[size];
		}
	};
}
