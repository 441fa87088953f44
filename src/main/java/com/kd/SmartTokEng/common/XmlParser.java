/*
 * Downloads XML feeds over HTTP, parses them with a pull parser into ProdItem records, and stores
 * the results in static lists that every instance shares and that getItems reads by key. setItems
 * fills the total, today and store lists, and setRegionItem then regroups the today and store
 * lists by the labels in sections, so it must run after a successful setItems. setMyCouponItems
 * and setSettingItems fill the coupon, question and notice lists in the same way. Each loader
 * clears isComplete first and sets it again at the end, even after a failure, so callers should
 * read errorType once isComplete is true.
 */
package com.kd.SmartTokEng.common;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser
{
	private int				errorType; // 0: 정상 1: 오류
	/**
	 * Set to 1 when a load starts, then updated after every parser event, so a caller on another
	 * thread can poll progress while a load runs.
	 */
	private int				parseCount;
	private int				eventCount;
	/**
	 * Filled only by setItems, from the feed's date and time tags; other loaders leave the last
	 * values in place.
	 */
	private String			date;
	private String			time;
	/**
	 * False while a loader is running and true once it returns, whether the load worked or failed.
	 */
	private boolean			isComplete;
	public final static String	PROD_URL		= "http://mobile.coupon.example/app/CouponXml2.php";

	public final static String	TOTAL_ITEM		= "total";
	public final static String	TODAY_ITEM		= "today";
	public final static String	STORE_ITEM		= "store";
	public final static String	TODAY_REGION_ITEM	= "today_region";
	public final static String	STORE_REGION_ITEM	= "store_region";
	public final static String  QNA_ITEM		= "qna_item";
	public final static String  INFO_ITEM		= "info_item";
	public final static String  MY_COUPON_ITEM	= "my_coupon_item";
	public final static String  MY_ALL_COUPN_ITEM = "my_all_coupon_item";
	
	/**
	 * These lists are static, so every XmlParser instance reads and replaces the same lists, and
	 * the last load wins. A list is null before its first load and after a load that failed.
	 */
	private static ArrayList<ProdItem> 	totalItems;
	private static ArrayList<ProdItem> 	todayItems;
	private static ArrayList<ProdItem> 	storeItems;
	private static ArrayList<ProdItem> 	todayRegionItems;
	private static ArrayList<ProdItem> 	storeRegionItems;
	private static ArrayList<ProdItem> 	qnaItems;
	private static ArrayList<ProdItem> 	infoItems;
	private static ArrayList<ProdItem> 	myCouponItems;
	
	/**
	 * The order of these labels fixes the order of the groups built by setRegionItem. An item is
	 * grouped only if its region equals one of them exactly.
	 */
	public final String[]		sections			= { "서울", "경기", "부산", "인천", "대전", "대구", "강원", "충청", "전라", "경상", "제주","전국" };
	
	public XmlParser()
	{
		// Starts in the no-error state; the other fields keep Java defaults (0, null, false).
		setErrorType(0);
	}

	/**
	 * Compares the key with each list constant in turn and returns the shared list itself, not a
	 * copy. Any other key, including MY_ALL_COUPN_ITEM, gives null, and a null key throws
	 * NullPointerException.
	 */
	public static ArrayList<ProdItem> getItems(String type)
	{
		if( type.equals(TOTAL_ITEM) )
		{
			return totalItems;
		}
		else if( type.equals(TODAY_ITEM) )
		{
			return todayItems;
		}
		else if( type.equals(STORE_ITEM) )
		{
			return storeItems;
		}
		else if( type.equals(TODAY_REGION_ITEM) )
		{
			return todayRegionItems;
		}
		else if( type.equals(STORE_REGION_ITEM) )
		{
			return storeRegionItems;
		}
		else if( type.equals(MY_COUPON_ITEM) )
		{
			return myCouponItems;
		}
		else if( type.equals(QNA_ITEM) )
		{
			return qnaItems;
		}
		else if( type.equals(INFO_ITEM) )
		{
			return infoItems;
		}
		else
		{
			return null;
		}
		
	}

	/**
	 * Builds the two region-grouped lists from todayItems and storeItems, so those must be
	 * non-null, which means setItems must have succeeded. If either is null, the size() call
	 * throws. An item whose region is null also throws at equals.
	 */
	public void setRegionItem()
	{
		setComplete(false);
		if( todayRegionItems != null )
		{
			todayRegionItems = null;
		}
		if( storeRegionItems != null )
		{
			storeRegionItems = null;
		}
		todayRegionItems = new ArrayList<ProdItem>();
		storeRegionItems = new ArrayList<ProdItem>();
		// Pass 0 reads todayItems into todayRegionItems, and pass 1 reads storeItems into
		// storeRegionItems.
		for( int i = 0; i < 2; i++ )
		{
			ArrayList<ProdItem> targetList = new ArrayList<ProdItem>();
			ArrayList<ProdItem> sourceList;
			if( i == 0 )
			{
				sourceList = todayItems;
			}
			else
			{
				sourceList = storeItems;
			}
			targetList = new ArrayList<ProdItem>();
			for( int j = 0; j < sections.length; j++ )
			{
				// Only the today list gets a header item (section=true, with the label as
				// mainname) before each group, and it gets one even when the group is empty. With
				// 12 labels and 3 matching items, the list holds 15 entries.
				if( i == 0 )
				{
					ProdItem prod = new ProdItem();
					prod.setSection(true);
					prod.setMainname(sections[j]);
					targetList.add(prod);

				}
				for( int k = 0; k < sourceList.size(); k++ )
				{
					// An item whose region matches none of the labels is left out of both grouped
					// lists. The same item objects are added, not copies.
					if( sourceList.get(k).getRegion().equals(sections[j]) )
					{
						targetList.add(sourceList.get(k));
					}
				}
			}
			if( i == 0 )
			{
				todayRegionItems = targetList;
			}
			else
			{
				storeRegionItems = targetList;
			}
		}
		// No try block here, so an exception thrown above leaves isComplete false.
		setComplete(true);
	}

	/**
	 * Replaces the total, today and store lists with fresh ones, then fills them from the feed at
	 * url. Any exception, including a network failure, bad XML, a non-numeric eventcount or a
	 * field tag before type, sets all three lists to null and errorType to 1. This blocks on
	 * network I/O, so it must run off the Android main thread.
	 */
	public void setItems(String url)
	{
		setErrorType(0);
		setComplete(false);
		if( totalItems != null )
		{
			totalItems = null;
		}
		if( todayItems != null )
		{
			todayItems = null;
		}
		if( storeItems != null )
		{
			storeItems = null;
		}
		
		totalItems = new ArrayList<ProdItem>();
		todayItems = new ArrayList<ProdItem>();
		storeItems = new ArrayList<ProdItem>();
		ProdItem prod = null;

		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();
			// The stream is opened through Firebase Performance's wrapper so the request is
			// traced. The input is decoded as UTF-8.
			parser.setInput(FirebasePerfUrlConnection.openStream(new URL(url)), "utf-8");

			int parserEvent = parser.getEventType();
			setParseCount(1);
			// parse count is the number of finished rows plus one
			int rowCount = 1;
			while( parserEvent != XmlPullParser.END_DOCUMENT )
			{
				switch( parserEvent )
				{
					case XmlPullParser.START_TAG:
						// Each field tag calls nextText, which reads the element's text and moves
						// to its end tag, so the next() at the bottom of the loop goes on to the
						// following element.
						String tag = parser.getName();
						if( tag.equals("date") )
						{
							setDate(parser.nextText());
						}
						if( tag.equals("time") )
						{
							setTime(parser.nextText());
						}
						if( tag.equals("eventcount") )
						{
							setEventCount(Integer.parseInt(parser.nextText()));
						}
						if( tag.equals("type") )
						{
							// A new item is created only at a type tag, so type must be the first
							// field of each row. Fields that come before it go to the previous
							// item, or throw when there is none yet.
							prod = new ProdItem();
							prod.setType(parser.nextText());
						}
						if( tag.equals("code") )
						{
							prod.setCode(parser.nextText());
						}
						if( tag.equals("price_org") )
						{
							prod.setPrice_org(parser.nextText());
						}
						if( tag.equals("price_per") )
						{
							prod.setPrice_per(parser.nextText());
						}
						if( tag.equals("price") )
						{
							prod.setPrice(parser.nextText());
						}
						if( tag.equals("mainimg") )
						{
							prod.setMainimg(parser.nextText());
						}
						if( tag.equals("mainimgoriginal") )
						{
							prod.setMainimgoriginal(parser.nextText());
						}
						if( tag.equals("mainimgdetail") )
						{
							prod.setMainimgdetail(parser.nextText());
						}
						if( tag.equals("address") )
						{
							prod.setAddress(parser.nextText());
						}
						if( tag.equals("nownumber") )
						{
							prod.setNownumber(parser.nextText());
						}
						if( tag.equals("enddate") )
						{
							prod.setEnddate(parser.nextText());
						}
						if( tag.equals("mainname") )
						{
							prod.setMainname(parser.nextText());
						}
						if( tag.equals("mincount") )
						{
							prod.setMincount(parser.nextText());
						}
						if( tag.equals("limittime") )
						{
							prod.setLimittime(parser.nextText());
						}
						if( tag.equals("region") )
						{
							prod.setRegion(parser.nextText());
						}
						if( tag.equals("subRegion") )
						{
							prod.setSubRegion(parser.nextText());
						}
						if( tag.equals("phone") )
						{
							prod.setPhone(parser.nextText());
						}
						if( tag.equals("homepage") )
						{
							prod.setHomepage(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						String endTag = parser.getName();

						if( endTag.equals("row") )
						{
							// prod is not cleared after it is added, so a row with no type tag
							// adds the previous item object again.
							if( totalItems != null && prod != null )
							{
								rowCount++;
								// Parsed items are plain entries. Only setRegionItem creates
								// header items.
								prod.setDrawImg(false);
								prod.setSection(false);
								totalItems.add(prod);
								// Type "today" goes to todayItems and "special" goes to
								// storeItems. Any other type appears only in totalItems. Matching
								// is case-sensitive.
								if( prod.getType().equals("today") )
								{
									if( todayItems != null )
									{
										todayItems.add(prod);
									}
								}
								if( prod.getType().equals("special") )
								{
									if( storeItems != null )
									{
										storeItems.add(prod);
									}
								}
							}
						}
						break;
				}
				parserEvent = parser.next();
				// rowCount starts at 1 and goes up once per finished row, so after the third row
				// getParseCount reports 4.
				setParseCount(rowCount);
			}

		}
		catch( Exception e )
		{
			// The lists are nulled, not emptied, so getItems returns null for them after a failed
			// load.
			totalItems = null;
			todayItems = null;
			storeItems = null;
			setErrorType(1);
		}
		setComplete(true);
	}
	
	/**
	 * Replaces myCouponItems with a list parsed from url. Here a new item starts at each row start
	 * tag, so field order inside a row does not matter, but a field tag outside any row throws and
	 * nulls the list. The url is written to the debug log.
	 */
	public void setMyCouponItems(String url)
	{
		setErrorType(0);
		setComplete(false);
		Log.d("test", "url : "+url);
		if( myCouponItems != null )
		{
			myCouponItems = null;
		}
		myCouponItems = new ArrayList<ProdItem>();
		ProdItem prod = null;

		try
		{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(FirebasePerfUrlConnection.openStream(new URL(url)), "utf-8");

			int parserEvent = parser.getEventType();
			setParseCount(1);
			int rowCount = 1;
			while( parserEvent != XmlPullParser.END_DOCUMENT )
			{
				switch( parserEvent )
				{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// The row check runs before the field checks, so a field tag cannot reuse
						// an item from an earlier row.
						if( tag.equals("row") )
						{
							prod = new ProdItem();
						}
						if( tag.equals("type") )
						{
							prod.setType(parser.nextText());
						}
						if( tag.equals("order_id") )
						{
							prod.setOrderId(parser.nextText());
						}
						if( tag.equals("mainname") )
						{
							prod.setMainname(parser.nextText());
						}
						if( tag.equals("name") )
						{
							prod.setName(parser.nextText());
						}
						if( tag.equals("count") )
						{
							prod.setCount(parser.nextText());
						}
						if( tag.equals("price") )
						{
							prod.setPrice(parser.nextText());
						}
						if( tag.equals("use_name") )
						{
							prod.setUseName(parser.nextText());
						}
						if( tag.equals("use_count") )
						{
							prod.setUseCount(parser.nextText());
						}
						if( tag.equals("sale_price") )
						{
							prod.setSalePrice(parser.nextText());
						}
						// The feed's regdate is stored as orderDate, not regDate.
						if( tag.equals("regdate") )
						{
							prod.setOrderDate(parser.nextText());
						}
						if( tag.equals("sdate") )
						{
							prod.setsDate(parser.nextText());
						}
						if( tag.equals("edate") )
						{
							prod.seteDate(parser.nextText());
						}
						if( tag.equals("phone") )
						{
							prod.setPhone(parser.nextText());
						}
						if( tag.equals("homepage") )
						{
							prod.setHomepage(parser.nextText());
						}
						if( tag.equals("code") )
						{
							prod.setCode(parser.nextText());
						}
						if( tag.equals("price_org") )
						{
							prod.setPrice_org(parser.nextText());
						}
						if( tag.equals("price_per") )
						{
							prod.setPrice_per(parser.nextText());
						}
						if( tag.equals("mainimg") )
						{
							prod.setMainimg(parser.nextText());
						}
						if( tag.equals("mainimgoriginal") )
						{
							prod.setMainimgoriginal(parser.nextText());
						}
						if( tag.equals("mainimgdetail") )
						{
							prod.setMainimgdetail(parser.nextText());
						}
						if( tag.equals("address") )
						{
							prod.setAddress(parser.nextText());
						}
						if( tag.equals("nownumber") )
						{
							prod.setNownumber(parser.nextText());
						}
						if( tag.equals("mincount") )
						{
							prod.setMincount(parser.nextText());
						}
						if( tag.equals("limittime") )
						{
							prod.setLimittime(parser.nextText());
						}
						if( tag.equals("subRegion") )
						{
							prod.setSubRegion(parser.nextText());
						}
						if( tag.equals("region") )
						{
							prod.setRegion(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						String endTag = parser.getName();

						if( endTag.equals("row") )
						{
							// rowCount counts only rows that were added, for the same progress
							// value as setItems.
							if( myCouponItems != null && prod != null )
							{
								rowCount++;
								myCouponItems.add(prod);
							}
						}
						break;
				}
				parserEvent = parser.next();
				setParseCount(rowCount);
			}

		}
		catch( Exception e )
		{
			myCouponItems = null;
			setErrorType(1);
		}
		setComplete(true);
	}

	/**
	 * Loads two fixed feeds in order. Feed 0 goes to qnaItems, with question and answer as title
	 * and content, and feed 1 goes to infoItems, with title and content. errorType is reset once
	 * before both feeds, so a failure in either one leaves it at 1.
	 */
	public void setSettingItems()
	{
		setErrorType(0);
		String[] url = { "http://mobile.coupon.example/app/FaqXml.php?page=all",
						"http://mobile.coupon.example/app/NoticeXml.php?page=all" };
		setComplete(false);

		// Each list is replaced just before its own feed is read, so a failure in feed 0 leaves
		// infoItems as it was from the last load.
		for( int i = 0; i < 2; i++ )
		{
			if( i == 0 )
			{
				if( qnaItems != null )
				{
					qnaItems = null;
				}
				qnaItems = new ArrayList<ProdItem>();
			}
			else
			{
				if( infoItems != null )
				{
					infoItems = null;
				}
				infoItems = new ArrayList<ProdItem>();
			}
			try
			{
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				parserCreator.setNamespaceAware(true);
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(FirebasePerfUrlConnection.openStream(new URL(url[i])), "utf-8");

				int parserEvent = parser.getEventType();
				// Progress restarts at 1 for each feed, so it does not count rows across both
				// feeds.
				setParseCount(1);
				ProdItem prod = null;
				int rowCount = 1;
				while( parserEvent != XmlPullParser.END_DOCUMENT )
				{
					switch( parserEvent )
					{
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if( tag.equals("row") )
							{
								prod = new ProdItem();
							}
							// Both feeds store into the same two fields, titie and content. Only
							// the tag names differ.
							if( i == 0 )
							{
								if( tag.equals("question") )
								{
									prod.setTitie(parser.nextText());
								}
								if( tag.equals("answer") )
								{
									prod.setContent(parser.nextText());
								}
							}
							else
							{
								if( tag.equals("title") )
								{
									prod.setTitie(parser.nextText());
								}
								if( tag.equals("content") )
								{
									prod.setContent(parser.nextText());
								}
							}

							break;
						case XmlPullParser.END_TAG:
							String endTag = parser.getName();
							if( endTag.equals("row") )
							{
								if( i == 0 )
								{
									if( qnaItems != null && prod != null )
									{
										rowCount++;
										qnaItems.add(prod);
									}
								}
								else
								{
									if( infoItems != null && prod != null )
									{
										rowCount++;
										infoItems.add(prod);
									}
								}

							}
							break;
					}
					parserEvent = parser.next();
					setParseCount(rowCount);
				}

			}
			catch( Exception e )
			{
				if( i == 0 )
				{
					qnaItems = null;
				}
				else
				{
					infoItems = null;
				}
				setErrorType(1);
				// Stops the loop, so feed 1 is not loaded at all once feed 0 has failed.
				break;
			}
		}
		setComplete(true);
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing XmlParser, which the loader
	 * methods give implicitly. One type holds the fields for all feeds, and each loader sets only
	 * its own subset.
	 */
	public class ProdItem
	{
		private String	type;
		private String	code;
		private String	price_org;
		private String	price_per;
		private String	price;
		private String	mainimg;
		private String	mainimgoriginal;
		private String	mainimgdetail;
		private String	address;
		private String	nownumber;
		private String	enddate;
		private String	mainname;
		private String	mincount;
		private String	limittime;
		private String	region;
		private String	subRegion;
		private boolean	drawImg;
		private boolean	section;
		private String	couponPeriod;
		private String	couponBuyDate;
		private String 	orderId;
		private String 	name;
		private String	count;
		private String 	useName;
		private String	useCount;
		private String	salePrice;
		private String regDate;
		private String orderDate;
		private String sDate;
		private String eDate;
		private String titie;
		private String content;
		private String phone;
		private String homepage;

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public String getCode()
		{
			return code;
		}

		public void setCode(String code)
		{
			this.code = code;
		}

		/**
		 * Returns the stored digits with thousands separators added by transStringToPrice. A null
		 * value gives an empty string.
		 */
		public String getPrice_org()
		{
			return transStringToPrice(price_org);
		}

		public void setPrice_org(String price_org)
		{
			this.price_org = price_org;
		}

		/**
		 * Unlike the other price getters, this one returns the raw text with no separators.
		 */
		public String getPrice_per()
		{
			return price_per;
		}

		public void setPrice_per(String price_per)
		{
			this.price_per = price_per;
		}

		public String getPrice()
		{
			return transStringToPrice(price);
		}

		public void setPrice(String price)
		{
			this.price = price;
		}

		public String getMainimg()
		{
			return mainimg;
		}

		public void setMainimg(String mainimg)
		{
			this.mainimg = mainimg;
		}

		public String getMainimgoriginal()
		{
			return mainimgoriginal;
		}

		public void setMainimgoriginal(String mainimgoriginal)
		{
			this.mainimgoriginal = mainimgoriginal;
		}

		public String getMainimgdetail()
		{
			return mainimgdetail;
		}

		public void setMainimgdetail(String mainimgdetail)
		{
			this.mainimgdetail = mainimgdetail;
		}

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
		}

		public String getNownumber()
		{
			return nownumber;
		}

		public void setNownumber(String nownumber)
		{
			this.nownumber = nownumber;
		}

		public String getEnddate()
		{
			return enddate;
		}

		public void setEnddate(String enddate)
		{
			this.enddate = enddate;
		}

		public String getMainname()
		{
			return mainname;
		}

		public void setMainname(String mainname)
		{
			this.mainname = mainname;
		}

		public String getMincount()
		{
			return mincount;
		}

		public void setMincount(String mincount)
		{
			this.mincount = mincount;
		}

		public String getLimittime()
		{
			return limittime;
		}

		public void setLimittime(String limittime)
		{
			this.limittime = limittime;
		}

		public String getRegion()
		{
			return region;
		}

		public void setRegion(String region)
		{
			this.region = region;
		}

		public String getSubRegion()
		{
			return subRegion;
		}

		public void setSubRegion(String subRegion)
		{
			this.subRegion = subRegion;
		}

		public boolean isDrawImg()
		{
			return drawImg;
		}

		public void setDrawImg(boolean drawImg)
		{
			this.drawImg = drawImg;
		}

		public boolean isSection()
		{
			return section;
		}

		public void setSection(boolean section)
		{
			this.section = section;
		}

		public String getCouponPeriod()
		{
			return couponPeriod;
		}

		public void setCouponPeriod(String couponPeriod)
		{
			this.couponPeriod = couponPeriod;
		}

		public String getCouponBuyDate()
		{
			return couponBuyDate;
		}

		public void setCouponBuyDate(String couponBuyDate)
		{
			this.couponBuyDate = couponBuyDate;
		}

		public String getOrderId()
		{
			return orderId;
		}

		public void setOrderId(String orderId)
		{
			this.orderId = orderId;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getCount()
		{
			return count;
		}

		public void setCount(String count)
		{
			this.count = count;
		}

		public String getUseName()
		{
			return useName;
		}

		public void setUseName(String useName)
		{
			this.useName = useName;
		}

		public String getUseCount()
		{
			return useCount;
		}

		public void setUseCount(String useCount)
		{
			this.useCount = useCount;
		}

		public String getSalePrice()
		{
			return transStringToPrice(salePrice);
		}

		public void setSalePrice(String salePrice)
		{
			this.salePrice = salePrice;
		}

		public String getRegDate()
		{
			return regDate;
		}

		public void setRegDate(String regDate)
		{
			this.regDate = regDate;
		}

		public String getOrderDate()
		{
			return orderDate;
		}

		public void setOrderDate(String orderDate)
		{
			this.orderDate = orderDate;
		}

		public String getsDate()
		{
			return sDate;
		}

		public void setsDate(String sDate)
		{
			this.sDate = sDate;
		}

		public String geteDate()
		{
			return eDate;
		}

		public void seteDate(String eDate)
		{
			this.eDate = eDate;
		}

		public String getTitie()
		{
			return titie;
		}

		public void setTitie(String titie)
		{
			this.titie = titie;
		}

		public String getContent()
		{
			return content;
		}

		public void setContent(String content)
		{
			this.content = content;
		}
		
		

		public String getPhone()
		{
			return phone;
		}

		public void setPhone(String phone)
		{
			this.phone = phone;
		}

		public String getHomepage()
		{
			return homepage;
		}

		public void setHomepage(String homepage)
		{
			this.homepage = homepage;
		}

		public ProdItem()
		{

		}

		/**
		 * Sets the listed fields directly. type is left null, so such an item must not reach code
		 * that calls getType().equals.
		 */
		public ProdItem(String code, String price_org, String price_per, String price, String mainimg,
						String mainimgoriginal, String mainimgdetail, String address, String nownumber, String enddate,
						String mainname, String mincount, String limittime, String region, String subRegion,
						boolean section )
		{
			super();
			this.code = code;
			this.price_org = price_org;
			this.price_per = price_per;
			this.price = price;
			this.mainimg = mainimg;
			this.mainimgoriginal = mainimgoriginal;
			this.mainimgdetail = mainimgdetail;
			this.address = address;
			this.nownumber = nownumber;
			this.enddate = enddate;
			this.mainname = mainname;
			this.mincount = mincount;
			this.limittime = limittime;
			this.region = region;
			this.subRegion = subRegion;
			this.section = section;
		}

		/**
		 * Walks the text from its last character to its first and builds the result by prepending
		 * one character at a time. A comma is inserted after every third character taken, unless
		 * it would be the first character of the result. Example "1234567": at i=3 the result is
		 * ",567", at i=6 it is ",234,567", and i=7 gives "1,234,567" with no leading comma. "123"
		 * stays "123", null gives "", and characters are not checked for being digits.
		 */
		public String transStringToPrice(String originText)
		{
			String decimalFormatText = "";
			if(originText != null)
			{
				int length = originText.length();
				
				for(int i=1; i<originText.length()+1 ; i++)
				{
					decimalFormatText = originText.substring(length-1, length) + decimalFormatText;
					// i>2 together with i%3==0 puts a comma before each group of three. i<length
					// stops a comma from appearing at the front when the length is a multiple of
					// three.
					if(i<originText.length() && i>2 && i%3==0)
						decimalFormatText = "," + decimalFormatText;
					length -- ;
				}
			}
			return decimalFormatText;
		}

	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public int getEventCount()
	{
		return eventCount;
	}

	public void setEventCount(int eventCount)
	{
		this.eventCount = eventCount;
	}

	/**
	 * Read by callers as progress. It is rows finished plus one for the feed being loaded.
	 */
	public int getParseCount()
	{
		return parseCount;
	}

	public void setParseCount(int parseCount)
	{
		this.parseCount = parseCount;
	}

	public boolean isComplete()
	{
		return isComplete;
	}

	public void setComplete(boolean isComplete)
	{
		this.isComplete = isComplete;
	}

	/**
	 * Stays 1 after a failed load until the next loader call resets it.
	 */
	public int getErrorType()
	{
		return errorType;
	}

	public void setErrorType(int errorType)
	{
		this.errorType = errorType;
	}

}
