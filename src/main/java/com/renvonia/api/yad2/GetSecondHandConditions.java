/*
 * Requests the second-hand item conditions with no parameters and returns them sorted by name.
 * getConditions loads the inherited mParams into a name-keyed TreeMap and copies its values out in
 * key order into a fresh list.
 */
package com.renvonia.api.yad2;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class GetSecondHandConditions extends GetSearchParams
{
	public GetSecondHandConditions(RenvoNiaApp app)
	{
		super(app);
	}

	@Override
	protected String getURL()
	{
		return "http://apps.classifieds.example/WS/IphoneSecondHand.asmx";
	}

	@Override
	protected String getMethod()
	{
		return "GetSecondHandConditions";
	}

	@Override
	protected void getParams(HashMap<String, String> params)
	{}

	public ArrayList<SearchParam> getConditions()
	{
		// Ordering is String.compareTo: case-sensitive, by character code, with no special names.
		// For example, "Zeta" sorts before "alpha" because uppercase codes are lower.
		TreeMap<String, SearchParam> map = new TreeMap<String, SearchParam>(new Comparator(){
			@Override
			public int compare(Object obj1, Object obj2)
			{
				String tmp1 = (String)obj1;
				String tmp2 = (String)obj2;
				return tmp1.compareTo(tmp2);
			}
		});
		for(int i = 0; i < mParams.size(); i++)
		{
			SearchParam sp = mParams.get(i);
			// Two conditions with equal names keep only the last one seen. The loop needs mParams
			// to be non-null and every mName to be non-null, or it throws.
			map.put(sp.mName, sp);
		}

		ArrayList<SearchParam> retVal = new ArrayList<SearchParam>();
		Iterator<String> iter = map.keySet().iterator();
		while(iter.hasNext())
		{
			String key = iter.next();
			retVal.add(map.get(key));
		}

		return retVal;
	}
}
