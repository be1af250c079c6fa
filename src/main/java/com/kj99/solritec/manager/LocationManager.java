/*
 * Supplies city, district and neighborhood lists for location pickers, built from a city list
 * cached as JSON, with built-in tables for one default city when nothing is cached. One shared
 * instance keeps three arrays: open city names, district names and per-district neighborhood
 * lists. getDistricts and getNeighborhoods build the last two together through initCity.
 * getOpenCity and cityIndex build the first through initOpenCity. cacheCitys stores the JSON that
 * both builders read back under one key.
 */
package com.kj99.solritec.manager;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.StrUtils;

import com.kj99.solritec.bean.City;
import com.kj99.solritec.bean.District;
import com.kj99.core.cache.utils.CacheUtils;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.exception.CacheException;

import java.util.ArrayList;

import org.json.JSONArray;

public class LocationManager {
	
	private static LocationManager instance=null;
	private String city;
	/**
	 * Parallel with NEIGHBORHOODS: NEIGHBORHOODS[i] holds the neighborhoods of DISTRICTS[i], and
	 * index 0 is the whole-city entry, whose row lists city names instead.
	 */
	private String[] DISTRICTS=null;
	private String[][] NEIGHBORHOODS=null;
	/**
	 * Cached city names in cache order; their positions are what cityIndex returns. Built lazily
	 * and kept until initOpenCity runs again.
	 */
	private String[] OPEN_CITY; 
	
	private LocationManager(){}
	
	public static LocationManager getInstance(){
		if(instance==null){
			synchronized(LocationManager.class){
				if(instance==null){
					instance=new LocationManager();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns the field itself, not a copy, so a caller that changes an element changes what later
	 * calls return.
	 */
	public String[] getDistricts(Context context,String city){
		if(noInit()){
			initCity(context,city);
		}
		return DISTRICTS;
	}
	
	public String[][] getNeighborhoods(Context context,String city){
		if(noInit()){
			initCity(context,city);
		}
		return NEIGHBORHOODS;
	}
	
	/**
	 * Walks the cached cities once, collecting every name into openCitys and rebuilding both
	 * arrays for the one whose name equals city, with a catch-all slot at index 0. Example: a
	 * matching city with 2 districts, the first having 3 neighborhoods, gives DISTRICTS of length
	 * 3 and NEIGHBORHOODS[1] of length 4, led by its own catch-all. If no cached city matches,
	 * neither array is assigned here. A null or empty cache selects the built-in tables.
	 */
	private void initCity(Context context,String city){
		ArrayList<City> citys=this.getCacheCitys(context);
		if(citys!=null&&citys.size()>0){
			String[] openCitys=new String[citys.size()];
			for(int i=0;i<citys.size();i++){
				City cachedCity=citys.get(i);
				String cityName=cachedCity.getCityName();
				if(cityName.equals(city)){
					ArrayList<District> districts=cachedCity.getDistricts();
					// A null district list still yields arrays of length 1 holding just the
					// catch-all entry.
					int length=districts==null ? 0 : districts.size();
					DISTRICTS=new String[length+1];
					NEIGHBORHOODS=new String[length+1][];
					DISTRICTS[0]="全城";
					// Stores the reference before the array is filled; the loop keeps writing
					// openCitys[i] for later cities, so by the end this row holds every cached
					// city name.
					NEIGHBORHOODS[0]=openCitys;
					for(int j=0;j<length;j++){
						District district=districts.get(j);
						ArrayList<String> neighborhoods=district.getNeighborhoods();
						// A district with no neighborhood list still gets a row holding only the
						// catch-all entry.
						int childrenLength=neighborhoods==null ? 0 : neighborhoods.size();
						String[] childrens=new String[childrenLength+1];
						childrens[0]="全部";
						for(int k=0;k<childrenLength;k++){
							childrens[k+1]=neighborhoods.get(k);
						}
						NEIGHBORHOODS[j+1]=childrens;
						String districtName=district.getDistrictName();
						DISTRICTS[j+1]=districtName;
					}
				}
				openCitys[i]=cityName;
			}
			
			LogUtils.logInfo("DISTRICTS:"+DISTRICTS);
			LogUtils.logInfo("NEIGHBORHOODS:"+NEIGHBORHOODS);
		}else{
			DISTRICTS=getDefaultDistricts();
			NEIGHBORHOODS=getDefaultNeighborhoods();
		}
	}
	
	/**
	 * True when the city field is empty or either array is still null, which sends the getters
	 * into initCity.
	 */
	private boolean noInit(){
		return StrUtils.isEmpty(city)||
				StrUtils.isEmpty(city)||
				!city.equals(city)||
				DISTRICTS==null||
				NEIGHBORHOODS==null;
	}
	
	public String[] getOpenCity(Context context){
		if(OPEN_CITY==null){
			initOpenCity(context);
		}
		return OPEN_CITY;
	}
	
	/**
	 * 获取指定城市的下标
	 * @param city
	 * @return
	 */
	public int cityIndex(Context context,String city){
		// Linear search by exact string match over OPEN_CITY, which is built first if needed.
		// Example: with OPEN_CITY {A, B}, B gives 1 and C gives -1, as does a null or empty name.
		if(!StrUtils.isEmpty(city)){
			if(OPEN_CITY==null){
				initOpenCity(context);
			}
			for(int i=0;i<OPEN_CITY.length;i++){
				if(OPEN_CITY[i].equals(city)){
					return i;
				}
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Unlike initCity, a non-null but empty cached list yields an empty array rather than the
	 * default, so isOpenCity then returns false for every city. Public, so callers can rebuild
	 * OPEN_CITY after cacheCitys stores new data.
	 */
	public void initOpenCity(Context context){
		ArrayList<City> citys=this.getCacheCitys(context);
		if(citys!=null){
			OPEN_CITY=new String[citys.size()];
			for(int i=0;i<citys.size();i++){
				City cachedCity=citys.get(i);
				OPEN_CITY[i]=cachedCity.getCityName();
			}
		}else{
			OPEN_CITY=getDefaultOpenCity();
		}
	}
	
	/**
	 * 判断是否是开放的城市
	 * @param city
	 * @return
	 */
	public boolean isOpenCity(Context context,String city){
		return cityIndex(context,city)>=0;
	}
	
	private String[] getDefaultOpenCity(){
		return new String[]{
				"北京市"
		};
	}
	
	
	/**
	 * Index 0 is the whole-city entry; the other 18 names line up, in order, with rows 1 to 18 of
	 * getDefaultNeighborhoods.
	 */
	private String[] getDefaultDistricts(){
		return new String[]{
				"全城",
				"朝阳区", "东城区", "西城区", "海淀区", "丰台区", "昌平区", "石景山区",  
				"通州区", "顺义区", "大兴区", "怀柔区", "房山区", "密云县", "延庆县" ,
				"平谷区", "门头沟区", "宣武区", "崇文区"
		};
	}
	
	private String[][] getDefaultNeighborhoods(){
		// Row 0 holds the default city name, matching the row-0 rule of initCity; each later row
		// starts with the catch-all entry and belongs to the district at the same index in
		// getDefaultDistricts, for 19 rows in all.
		return new String[][]{
			
			new String[]{
				"北京市"
			},
			//朝阳
			new String[]{
				"全部","国贸","CBD","望京","双井","亚运村","奥运村","常营","三里屯","酒仙桥","管庄",		                            
				"首都机场","十八里店","北苑","十里堡","建外大街","大望路","朝外","朝阳公园","团结湖",		                           			                             
				"左家庄","三元桥","亮马桥","燕莎","太阳宫","劲松","潘家园","安贞","建国门",		                             
				"对外经贸","京广桥","大屯","百子湾","花家地","水碓子","和平街","石佛营","小红门",		                              			                              
				"高碑店","定福庄","来广营","东坝","工体","芍药居","呼家楼","北沙滩","豆各庄",			                              
				"红庙","东大桥","大山子","国展","小关","小营","柳芳","四惠","西坝河","甜水园","垡头","朝阳其他"
			},
			//东城
			new String[]{
				"全部","东四","王府井","和平里","东单","北京站","安定门","朝阳门","东直门","前门",									
				"广渠门","崇文门","天坛","沙子口","灯市口","景山","雍和宫","北新桥","沙滩",						
				"海运仓","交道口","天安门","东城其他"
			},
			//西城	
			new String[]{
				"全部","西直门","动物园","西四","月坛","什刹海","西单","复兴门","阜成门","新街口",						
				"地安门","牛街","虎坊桥","菜市口","广内大街","广外大街","宣武门","德外大街","六铺炕",						
				"车公庄","展览路","金融街","积水潭","南礼士路","小西天","三里河","官园","木樨地","西便门",                                                       
				"德胜门","百万庄","西城其他"
			},
			//海淀
			new String[]{
				"全部","中关村","上地","五棵松","五道口","魏公村","北太平庄","苏州桥","公主坟","万寿路","紫竹桥","航天桥"					
			, "远大路", "清河", "学院路", "清华大学", "西三旗", "苏州街", "世纪城", "甘家口", "花园桥"							                        
		    , "人民大学", "皂君庙", "万泉河", "知春路", "牡丹园", "定慧寺", "马连洼", "双榆树"		        
		    , "蓟门桥", "白石桥", "北下关", "西北旺", "军博", "马甸", "四季青", "永定路"
		    , "田村", "颐和园", "香山", "万柳", "北京大学", "西苑", "西二旗", "二里庄", "海淀其他"
				
			},
			//丰台
			new String[]{
				"全部","右安门","北大地", "刘家窑", "青塔", "方庄", "丽泽桥", "草桥", "六里桥", "木樨园", "洋桥",	                            
				"看丹桥", "蒲黄榆", "西罗园", "新发地", "丰台体育馆", "世界公园", "玉泉营", "菜户营", "卢沟桥", "岳各庄", 	                         
				"宋家庄", "长辛店", "花乡", "马家堡", "大红门", "角门", "南苑", "赵公口", "成寿寺", "科技园区",	                             
				"西客站", "东高地", "开阳里", "云岗","丰台其他"	                           
			},
			
			
			//昌平
			new String[]{
			"全部","回龙观", "天通苑", "百善", "北七家", "昌平县城", "长陵", "城北", "城南", "东小口",		
				"霍营", "龙泽", "马池口", "南口", "南邵", "沙河", "十三陵", "小汤山", "兴寿", "阳坊", "昌平其他","立水桥"
			},
			//石景山
			new String[]{
				"全部","八宝山","八大处", "八角", "古城", "鲁谷", "模式口",
				"苹果园", "广宁", "金顶街", "老山", "五里坨","西山", "衙门口",
				"杨庄", "永乐", "石景山其他"
			},
			//通州
			new String[]{
				"全部","果园", "梨园", "新华大街","八里桥",
				"北关", "东关", "九棵树", "临河里", "潞城",
				"马驹桥", "乔庄", "土桥", "武夷花园", "西门", "新华联","永顺", "玉桥", "运河大街", "张家湾",
				"中仓", "通州其他","北苑",
			},
			//顺义
			new String[]{
				"全部","顺义城区", "光明", "后沙峪", "李桥", "马坡", "南彩", "仁和", "胜利",
						"石园", "天竺", "新国展", "杨镇", "顺义其他"
			},
			//大兴
			new String[]{
				"全部","黄村","旧宫","亦庄","海子角","林校路","庞各庄","清和园","清源","同兴园","西红门","兴丰大街","兴华大街","兴业大街","大兴其他"
			},
			//怀柔
			new String[]{
				"全部","怀柔城区","北房","怀北","庙城","桥梓","泉河","汤河口","雁栖","杨宋","怀柔其他"	
			},
			//房山
			new String[]{
				"全部","窦店","良乡","长阳","房山城关","韩村河","阎村","迎风","房山其他"
			},                        
			//密云
			new String[]{
				"全部","密云城区","北庄"
			},
			//延庆
			new String[]{
				"全部","延庆城区","八达岭", "大榆树", "康庄", "永宁"
			},
			//平谷
			new String[]{
				"全部","平谷城区","滨河", "东高村", "黄松峪", "金海湖", "刘家店", "马昌营", "王辛庄", "兴谷","渔阳","镇罗营","平谷其他"
			},                        
			//门头沟
			new String[]{
				"全部","大峪", "东辛房", "军庄", "龙泉","潭柘寺","永定","门头沟其他"
			},
			//宣武
			new String[]{
				"全部","和平门", "长椿街", "南菜园", "陶然亭",                            
					   "马连道", "大观园", "红莲", "白纸坊", "天桥","广安门"                          
			},
			//崇文
			new String[]{
				"全部","龙潭湖","光明楼","法华寺","永定门","体育馆路"
			}                  
		};                        
	}
	
	/**
	 * Reads the same "citys" key that cacheCitys writes; the two names must match. Null while
	 * nothing is cached yet, so the callers fall back to the built-in defaults.
	 */
	private ArrayList<City> getCacheCitys(Context context){
		try{
			return CacheUtils.getBeanArrayByMd5(
					context, City.class, AppConfigs.getAppDataDir(context), "citys");
		}catch(CacheException e){
			// A failed cache read is treated the same as an empty cache.
			return null;
		}
	}
	
	/**
	 * Overwrites the cached list with the JSON text of ja. OPEN_CITY keeps its old contents until
	 * initOpenCity is called, while initCity reads the cache again each time it runs.
	 */
	public void cacheCitys(Context context,JSONArray ja){
		CacheUtils.jsonCacheByMd5(context, ja.toString(), AppConfigs.getAppDataDir(context), "citys");
	}
}
