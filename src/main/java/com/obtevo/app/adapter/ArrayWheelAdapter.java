/*
 * Supplies the text labels for a wheel picker from one of three lists: brands, city names or goods
 * types. The constructor used fixes the mode, and getItemText and getItemsCount pick the list in
 * the same order: city mode when a city was passed, then type mode, otherwise brands.
 */
package com.obtevo.app.adapter;

import android.content.Context;

import com.obtevo.app.info.goods.BrandInfo;
import com.obtevo.app.info.goods.GoodsTypeInfo;

import java.util.List;

/*******************************************************************************
 * wheel 视图的adapter
 */

public class ArrayWheelAdapter extends AbstractWheelTextAdapter
{
	
	/**
	 * 品牌列表
	 */
	private List<BrandInfo> items;
	/**
	 * 城市列表
	 */
	private List<String> citys;
	/**
	 * 类型列表
	 */
	private List<GoodsTypeInfo> types;
	/**
	 * 城市名称
	 */
	private String city = null;
	
	/**
	 * 是否需要显示类别(true:显示类别 false:显示品牌)
	 */
	private boolean isShowType = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            品牌列表
	 */
	public ArrayWheelAdapter(Context context, List<BrandInfo> items)
	{
		super(context);
		this.items = items;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param citys
	 *            城市列表
	 */
	public ArrayWheelAdapter(Context context, List<String> citys, String city)
	{
		super(context);
		this.citys = citys;
		this.city = city;
	}
	
	public ArrayWheelAdapter(Context context, List<GoodsTypeInfo> types,
			boolean isShowType)
	{
		super(context);
		this.types = types;
		// This constructor always enables type mode, whatever boolean is passed.
		this.isShowType = true;
	}
	

	@Override
	public CharSequence getItemText(int index)
	{
		
		// A non-null city selects city mode, even if that city is not in the list; a null city
		// skips this branch.
		if (city != null && index >= 0 && index < citys.size())
		{
			String item = citys.get(index);
			return item instanceof CharSequence ? (CharSequence) item : item.toString();
		}else if (isShowType)
		{
            if (index >= 0 && index < types.size() )
            {
                GoodsTypeInfo item = types.get(index);
                // Type entries show their category name and brand entries their brand name; an
                // index outside the types list ends up returning null.
                return item.getCat_name() instanceof CharSequence ? (CharSequence) item.getCat_name() : item.getCat_name().toString();
            }
        }else if (index >= 0 && index < items.size()) 
		{
			BrandInfo item = items.get(index);
			return item.getBrand_name() instanceof CharSequence ? (CharSequence) item.getBrand_name() : item.getBrand_name().toString();
		}
		
		return null;
	}

	@Override
	public int getItemsCount()
	{
		
		// Uses the same mode order as getItemText, so the wheel's count matches the list whose
		// labels it shows.
		return city != null ? citys.size() : isShowType? types.size() : items.size();
	}

}
