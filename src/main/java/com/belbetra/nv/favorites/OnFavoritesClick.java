/*
 * A callback that receives the loaded favourites data.
 */
package com.belbetra.nv.favorites;

/**
 * 收藏地址数据加载完成（在工作线程回调）
 */
public interface OnFavoritesClick {
	void onFavorites(AddressDataBeans addressDataBeans);
}
