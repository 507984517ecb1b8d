package com.ixrelin.restructure.sdk.store.api;

import android.content.Context;

import com.ixrelin.restructure.sdk.store.sskv.SSKV;

/**
 * 持久化工具对外暴露类:
 * 提供单例,使用方便:
 *
 */
public class ISSStore {

	private IStore mIStore;

	private volatile static ISSStore mInstance;

	/**
	 * Double-checked lazy singleton; the volatile field keeps other threads from seeing a partly
	 * built instance.
	 */
	public static ISSStore getInstance() {
		if (mInstance == null) {
			synchronized (ISSStore.class) {
				if (mInstance == null) {
					mInstance = new ISSStore();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 使用前需要进行初始化操作
	 *
	 * @param context
	 */
	public void init(Context context) {
		// Call this before getStore; it initialises MMKV through the shared SSKV singleton.
		SSKV.getInstance().init(context);
	}

	/**
	 * 获得默认的持久化操作对象
	 *
	 * @return
	 */
	public IStore getStore() {
		// Every getStore call returns a store of its own, so IStore references returned earlier keep
		// their file.
		mIStore = SSKV.getInstance().getDefault();
		return mIStore;
	}

	/**
	 * 获得id对应的持久化操作对象
	 *
	 * @param id   持久化对象id
	 * @param mode 持久化模式
	 * @return
	 */
	public IStore getStore(String id, int mode) {
		mIStore = SSKV.getInstance().getPersistence(id, mode);
		return mIStore;
	}

}
