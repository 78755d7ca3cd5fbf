// Stand-in for the online update service's beans: the map version record.
package com.belbetra.ols.sap.bean;

public class CldSapKUpdateParm {

	/** The versions the update service answers: map, patch, online map, symbol file and its MD5. */
	public static class CldVersionInfo {
		private String ver = "";
		private String patchMap = "";
		private String patchSp = "";
		private String onlinever = "";
		private String isbn = "";
		private String check = "";
		private String product = "";
		private String publish = "";
		private String symbolVer = "";
		private String symbolMd5 = "";

		public String getVer() {
			return ver;
		}

		public void setVer(String ver) {
			this.ver = ver;
		}

		public String getPatchMap() {
			return patchMap;
		}

		public void setPatchMap(String patchMap) {
			this.patchMap = patchMap;
		}

		public String getPatchSp() {
			return patchSp;
		}

		public void setPatchSp(String patchSp) {
			this.patchSp = patchSp;
		}

		public String getOnlinever() {
			return onlinever;
		}

		public void setOnlinever(String onlinever) {
			this.onlinever = onlinever;
		}

		public String getIsbn() {
			return isbn;
		}

		public void setIsbn(String isbn) {
			this.isbn = isbn;
		}

		public String getCheck() {
			return check;
		}

		public void setCheck(String check) {
			this.check = check;
		}

		public String getProduct() {
			return product;
		}

		public void setProduct(String product) {
			this.product = product;
		}

		public String getPublish() {
			return publish;
		}

		public void setPublish(String publish) {
			this.publish = publish;
		}

		public String getSymbolVer() {
			return symbolVer;
		}

		public void setSymbolVer(String symbolVer) {
			this.symbolVer = symbolVer;
		}

		public String getSymbolMd5() {
			return symbolMd5;
		}

		public void setSymbolMd5(String symbolMd5) {
			this.symbolMd5 = symbolMd5;
		}
	}
}
