/*
 * Models a currency package list parsed from JSON and reshapes it for a channel. getByJson builds
 * the package and its PackagesData entries. mergeData rebuilds the list for channels that are not
 * self by collecting the entries each payment method allows. MergePackage removes duplicates by
 * gross and sorts from largest to smallest. getDatas either reuses the package's own entries or
 * builds new ones from the grosses a payment method lists.
 */
package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息的包括
 *
 */
public class Packages {
	
	public static final String TYPE_USD = Currency.USD;
	public static final String TYPE_TWD = Currency.TWD;
	public static final String TYPE_CNY = Currency.CNY;
	
	public static final String TYPE_ORIGIN = "origin";
	
	
	private String type = null;
	private String name = null;
	private String currency = null;
	private String unit = null;
	private List<PackagesData> datas = new ArrayList<PackagesData>();
	
	public String getType() {
		return type;
	}
	private void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	private void setName(String name) {
		this.name = name;
	}
	public String getCurrency() {
		return currency;
	}
	private void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getUnit(){
		return unit;
	}
	private void setUnit(String unit){
		this.unit = unit;
	}
	public List<PackagesData> getDatas() {
		return datas;
	}
	private void addData(PackagesData pd){
		datas.add(pd);
	}
	
	public static Packages getByJsonStr(String type,String jsonStr){
		Packages p = null;
		try {
			JSONObject j = new JSONObject(jsonStr);
			p = getByJson(type, j);
		} catch (JSONException e) {
			e.printStackTrace();
			p = null;
		}
		return p;
	}
	
	public static Packages getByJson(String type,JSONObject j){
		Packages p = null;
		try {
			p = new Packages();
			LogUtil.verbose("Get package:"+type);
			p.setType(type);
			p.setName(j.getString("name"));
			p.setCurrency(j.getString("currency"));
			if(j.has("unit")){
				p.setUnit(j.getString("unit"));
			}
			
			// name, currency and datas are required. An entry that PackagesData rejects is
			// skipped, but a non-object element in datas fails the whole package.
			JSONArray datas = j.getJSONArray("datas");
			for(int i = 0 ;i<datas.length(); i++){
				// Each entry takes the package's currency and uses the package name as its
				// description.
				PackagesData pd = PackagesData.getByJson(datas.getJSONObject(i),p.getCurrency(),p.getName());
				if(pd != null){
					p.addData(pd);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			p = null;
		}
		
		return p;
	}
	
	/**
	 * 检测信息
	 * @param p
	 * @return
	 */
	private boolean hasThisPackagesData(PackagesData p){
		boolean b = false;
		for(PackagesData pd: getDatas()){
			// Gross is compared as a string, so "5" and "5.00" count as different entries.
			if(pd.getGross().equals(p.getGross())){
				b = true;
				break;
			}
		}
		return b;
		
	}
	
	/**
	 * 合并 PackagesData, 并按 gross 从大到小排序
	 * @param pds
	 */
	public void MergePackage(List<PackagesData> pds){
		for(PackagesData pd:pds){
			// The first entry seen for a gross is kept; later ones with the same gross are
			// dropped.
			if(!hasThisPackagesData(pd)){
				this.addData(pd);
			}
		}
		
		Collections.sort(datas, new Comparator<PackagesData>(){
            @Override
            public int compare(PackagesData pd1, PackagesData pd2) {
            	// Sorting needs every gross to parse as a float; for example 9.99, 4.99, 19.99
            	// come out as 19.99, 9.99, 4.99.
            	float data1 = Float.parseFloat(pd1.getGross());
            	float data2 = Float.parseFloat(pd2.getGross());
            	return Float.compare(data2, data1);
            }

		});
	}
	
	
	
	/**
	 * 合并信息
	 * @param p
	 * @param pc
	 * @return
	 */
	public static Packages mergeData(Packages p,Channels pc) {
		// A self channel gets the original object back unchanged. Other channels get a fresh
		// Packages, and a channel with no payment methods ends up with no entries.
		if (!pc.isSelf()) {
			Packages pNew = new Packages();
			pNew.setCurrency(p.getCurrency());
			pNew.setName(p.getName());
			pNew.setType(p.getType());
			pNew.setUnit(p.getUnit());

			for (PaymentMethod pm : pc.getMethods()) {
				List<PackagesData> dataList = getDatas(p, pm);
				pNew.MergePackage(dataList);
			}
			p = pNew;
		}
		return p;
	}
	
	/**
	 * 获得信息
	 * @param p 信息
	 * @param pm 信息
	 * @return 
	 */
	private static List<PackagesData> getDatas(Packages p,PaymentMethod pm) {
		List<PackagesData> pds = new ArrayList<PackagesData>();
		if (Cutil.checkNull(pm.getGross())) {
			// Returns the package's own list itself, not a copy.
			pds = p.getDatas();
		} else {
			// A method with its own grosses takes currency and description from the first entry.
			PackagesData pdHasData = p.getDatas().get(0);
			// Each gross in the semicolon-separated list becomes a new entry. The package must
			// have at least one entry for get(0) above, and the new entries carry no token.
			for (String s : pm.getGross().split(";")) {
				// Amount is the gross times unit, exact then truncated, e.g. 4.99 * 100 gives 499; a
				// missing unit throws.
				int n = new BigDecimal(s).multiply(new BigDecimal(p.getUnit())).intValue();
				PackagesData pdNew = new PackagesData();
				pdNew.setAmount("" + n);
				pdNew.setGross(s);
				pdNew.setCurrency(pdHasData.getCurrency());
				pdNew.setDes(pdHasData.getDes());
				pds.add(pdNew);
			}
		}
		return pds;
	}
	
}
