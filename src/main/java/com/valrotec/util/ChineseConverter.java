/*
 * Converts text between simplified and traditional characters by position in two parallel tables.
 * Each character is looked up in the source table and replaced by the character at the same index
 * in the target table, so a conversion is always one character in, one character out. This keeps
 * the text length and any offsets into the text unchanged.
 */
package com.valrotec.util;

/**
 * Simplified/traditional Chinese conversion for the reader's "traditional" text mode (101), by a
 * character table of common characters. Characters outside the table are kept as they are.
 */
public class ChineseConverter {

	/** Simplified characters; the traditional form of SIMPLIFIED.charAt(i) is TRADITIONAL.charAt(i). */
	private static final String SIMPLIFIED =
			"电说话书读这个们来时后会对过还为发开关门问间长东车马鸟鱼龙风飞见观规视亲觉现实宝宁处头边进远运连选递"
			+ "迟适从众伤传体价优华万与专业丛丝两严丧丰临丽举义乌乐乔习乡买乱争亏云亚产亩亿仅仑仓仪伙伟伦伪余佣侠侣"
			+ "侦侧侨俩债倾偿储儿兑党兰兴养兽内冈册写军农冯冲决况冻净凉减凑凤凭击凿刘则刚创删别刮制刹刽剂剑剧劝办务"
			+ "动励劲劳势勋匀区医协单卖卢卫却厅历厉压厌县参双变叙叶号叹吓吕吗吨听启吴呐员呜咏响哑哗唤啸喷嘱团园围国"
			+ "图圆圣场坏块坚坛坟垄垒执扩扫扬扰抚抢护报担拟拢拣拥拦择挂挡挤挥挣捞损捡换据掷搀摄摆摇撑敌数斋断无旧旷"
			+ "昙昼显晋晒晓暂术机杀杂权条杨极构枪柜标栋树样档桥梦检楼横欢欧歼残毁毕气汇汉污汤沟没沪泪泽洁浅测济浓涌"
			+ "润涨渐温湾湿满滚滞潜灭灯灵灾炉点炼烂烟烦烧热焕爱爷牵犹独狭猎猪献环玛画畅疗疯痒癣皱盏盐监盖盘着睁矫码"
			+ "砖础确礼祸离种积称稳穷窃竞笔笼筑签简类粮紧红约级纪纯纱纲纳纵纷纸纹线练组细织终绍经结绕绘给络绝统继续"
			+ "绳维绵综绿缓编缘缩网罗罚罢职联聪肃肠肤肿胀胜胶脉脏脑脚脸腾舰舱艰艺节芦苏苹范茧荐荡荣药莱获营萧蓝虑虽"
			+ "虾蚀蚁蛮补装袭览触誉计订认讨让训议讯记讲许论设访证评识诉词译试诗诚诞询该详语误请诸课谁调谈谊谋谢谣谦"
			+ "谨谱贝负贡财责贤败货质贩贪贫购贯贴贵费贺资赋赏赔赖赚赛赞赠赵赶趋跃践踪轨转轮软轻载较辅辆辈辉输辞达迁"
			+ "迈违逻遗邓邮邻郑酱释里针钓钟钢钱铁银铺链销锁锅错锦键镇镜闪闭闯闲闷闹闻阁阅阔队阳阴阵阶际陆陈险随隐难"
			+ "雾静韩页顶项顺须顽顾顿预领频题颜额飘饥饭饮饰饱馆驱驶驻验骑骗骚髅鲜鸡鸣麦黄齐齿龟么于台复尔尘尝层属岁"
			+ "岛岭币师帐带帮广庄库应庙废异张弹强归当录彻征忆忧怀态怜总恋恶恼悬惊惧惨惯愤愿戏战户扑将尽导寿寻岂笋猫"
			+ "凯";

	/**
	 * Must stay exactly as long as SIMPLIFIED and in the same order, because index i here is the
	 * pair of index i there. A missing or extra character shifts every later pair, and a table
	 * longer on the source side makes to.charAt throw.
	 */
	private static final String TRADITIONAL =
			"電說話書讀這個們來時後會對過還為發開關門問間長東車馬鳥魚龍風飛見觀規視親覺現實寶寧處頭邊進遠運連選遞"
			+ "遲適從眾傷傳體價優華萬與專業叢絲兩嚴喪豐臨麗舉義烏樂喬習鄉買亂爭虧雲亞產畝億僅侖倉儀夥偉倫偽餘傭俠侶"
			+ "偵側僑倆債傾償儲兒兌黨蘭興養獸內岡冊寫軍農馮衝決況凍淨涼減湊鳳憑擊鑿劉則剛創刪別颳製剎劊劑劍劇勸辦務"
			+ "動勵勁勞勢勳勻區醫協單賣盧衛卻廳歷厲壓厭縣參雙變敘葉號嘆嚇呂嗎噸聽啟吳吶員嗚詠響啞嘩喚嘯噴囑團園圍國"
			+ "圖圓聖場壞塊堅壇墳壟壘執擴掃揚擾撫搶護報擔擬攏揀擁攔擇掛擋擠揮掙撈損撿換據擲攙攝擺搖撐敵數齋斷無舊曠"
			+ "曇晝顯晉曬曉暫術機殺雜權條楊極構槍櫃標棟樹樣檔橋夢檢樓橫歡歐殲殘毀畢氣匯漢汙湯溝沒滬淚澤潔淺測濟濃湧"
			+ "潤漲漸溫灣濕滿滾滯潛滅燈靈災爐點煉爛煙煩燒熱煥愛爺牽猶獨狹獵豬獻環瑪畫暢療瘋癢癬皺盞鹽監蓋盤著睜矯碼"
			+ "磚礎確禮禍離種積稱穩窮竊競筆籠築簽簡類糧緊紅約級紀純紗綱納縱紛紙紋線練組細織終紹經結繞繪給絡絕統繼續"
			+ "繩維綿綜綠緩編緣縮網羅罰罷職聯聰肅腸膚腫脹勝膠脈髒腦腳臉騰艦艙艱藝節蘆蘇蘋範繭薦蕩榮藥萊獲營蕭藍慮雖"
			+ "蝦蝕蟻蠻補裝襲覽觸譽計訂認討讓訓議訊記講許論設訪證評識訴詞譯試詩誠誕詢該詳語誤請諸課誰調談誼謀謝謠謙"
			+ "謹譜貝負貢財責賢敗貨質販貪貧購貫貼貴費賀資賦賞賠賴賺賽讚贈趙趕趨躍踐蹤軌轉輪軟輕載較輔輛輩輝輸辭達遷"
			+ "邁違邏遺鄧郵鄰鄭醬釋裏針釣鐘鋼錢鐵銀鋪鏈銷鎖鍋錯錦鍵鎮鏡閃閉闖閒悶鬧聞閣閱闊隊陽陰陣階際陸陳險隨隱難"
			+ "霧靜韓頁頂項順須頑顧頓預領頻題顏額飄飢飯飲飾飽館驅駛駐驗騎騙騷髏鮮雞鳴麥黃齊齒龜麼於臺復爾塵嘗層屬歲"
			+ "島嶺幣師帳帶幫廣莊庫應廟廢異張彈強歸當錄徹徵憶憂懷態憐總戀惡惱懸驚懼慘慣憤願戲戰戶撲將盡導壽尋豈筍貓"
			+ "凱";

	/**
	 * Returns null for null text and an empty string for empty text. Each lookup is a linear
	 * indexOf over the table, so the cost grows with text length times table size.
	 */
	private static String map(String text, String from, String to) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// indexOf finds the first occurrence, so a character listed twice in the source table
			// always maps through its first position.
			int index = from.indexOf(c);
			sb.append(index >= 0 ? to.charAt(index) : c);
		}
		return sb.toString();
	}

	public static String toTraditional(String text) {
		return map(text, SIMPLIFIED, TRADITIONAL);
	}

	public static String toSimplified(String text) {
		return map(text, TRADITIONAL, SIMPLIFIED);
	}

	/**
	 * The default direction is simplified to traditional.
	 */
	public static String convert(String text) {
		return toTraditional(text);
	}
}
