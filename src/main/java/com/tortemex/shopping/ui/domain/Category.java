/*
 * Describes one category tab: BasePageAdapter shows its name as a page title, and equals and
 * hashCode compare all six fields by value.
 */
package com.tortemex.shopping.ui.domain;

/**
 * 商品分类（频道）
 */
public class Category {
	private String categoryName;
	private String categoryUrl;
	private int editable;
	private int alreadyAdd;
	/**
	 * Has a setter but no getter, yet still takes part in equals and hashCode.
	 */
	private int type;
	private int categoryId;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryUrl() {
		return categoryUrl;
	}

	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

	public int getAlreadyAdd() {
		return alreadyAdd;
	}

	public void setAlreadyAdd(int alreadyAdd) {
		this.alreadyAdd = alreadyAdd;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Equal when every field is equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Category)) {
			return false;
		}
		Category other = (Category) o;
		// Two categories with the same id but a different name or flag are therefore not equal.
		return editable == other.editable && alreadyAdd == other.alreadyAdd
				&& type == other.type && categoryId == other.categoryId
				&& same(categoryName, other.categoryName)
				&& same(categoryUrl, other.categoryUrl);
	}

	@Override
	public int hashCode() {
		// Mixes the same six fields as equals with the usual 31 multiplier, so equal objects hash
		// alike; a null string contributes 0. Changing a field while the object is a HashMap key
		// or HashSet member makes it unreachable there.
		int result = categoryName == null ? 0 : categoryName.hashCode();
		result = 31 * result + (categoryUrl == null ? 0 : categoryUrl.hashCode());
		result = 31 * result + editable;
		result = 31 * result + alreadyAdd;
		result = 31 * result + type;
		result = 31 * result + categoryId;
		return result;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
