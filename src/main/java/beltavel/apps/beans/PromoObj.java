/*
 * Holds the fields of one promotion that the grid reads: description, its prefix and suffix, the
 * price prefix and suffix, five prices and an image link. The constructor copies them in once and
 * plain getters return them. No method changes them after construction.
 */
package beltavel.apps.beans;

/**
 * One promotion of the SAN's list, as the grid shows it.
 */
public class PromoObj {

	/**
	 * Kept exactly as passed, null included, because the constructor stores them without checks.
	 */
	private String code, desc, prefixDesc, sufixDesc, prefixPrice, sufixPrice, imgURL;
	/**
	 * Set only from price1 to price5. The rupP, fromQty and rupPrice arguments, message and date
	 * are not stored in any field.
	 */
	private double price1, price2, price3, price4, price5;

	/**
	 * Takes every field of the SAN's Registro in its order; the grid keeps those it shows.
	 */
	public PromoObj(String code, String desc, String message, String prefixDesc, String sufixDesc,
			String prefixPrice, String sufixPrice, double price1, double price2, double price3,
			double price4, double price5, double rupP1, double rupP2, double rupP3, double rupP4,
			double rupP5, double fromQty1, double rupPrice1, double fromQty2, double rupPrice2,
			double fromQty3, double rupPrice3, double fromQty4, double rupPrice4, double fromQty5,
			double rupPrice5, String imgURL, String date) {
		this.code = code;
		this.desc = desc;
		this.prefixDesc = prefixDesc;
		this.sufixDesc = sufixDesc;
		this.prefixPrice = prefixPrice;
		this.sufixPrice = sufixPrice;
		this.price1 = price1;
		this.price2 = price2;
		this.price3 = price3;
		this.price4 = price4;
		this.price5 = price5;
		this.imgURL = imgURL;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrefixDesc() {
		return prefixDesc;
	}

	public String getSufixDesc() {
		return sufixDesc;
	}

	public String getPrefixPrice() {
		return prefixPrice;
	}

	public String getSufixPrice() {
		return sufixPrice;
	}

	public double getPrice1() {
		return price1;
	}

	public double getPrice2() {
		return price2;
	}

	public double getPrice3() {
		return price3;
	}

	public double getPrice4() {
		return price4;
	}

	public double getPrice5() {
		return price5;
	}

	public String getImgURL() {
		return imgURL;
	}
}
