/*
 * Holds one date string and seven sets of day, week and year numbers in public fields, filled once
 * by the constructor and read directly.
 */
package com.lansatec.ultimatelibrary;

class DateCheckData {
	public String fdate;
	public int foneDayNum;
	public int foneWeekNum;
	public int foneYearNum;
	public int ftwoDayNum;
	public int ftwoWeekNum;
	public int ftwoYearNum;
	public int fthreeDayNum;
	public int fthreeWeekNum;
	public int fthreeYearNum;
	public int ffourDayNum;
	public int ffourWeekNum;
	public int ffourYearNum;
	public int ffiveDayNum;
	public int ffiveWeekNum;
	public int ffiveYearNum;
	public int fsixDayNum;
	public int fsixWeekNum;
	public int fsixYearNum;
	public int fsevenDayNum;
	public int fsevenWeekNum;
	public int fsevenYearNum;
	
	
	/**
	 * Parameters come in week, day, year order for each set, while the fields are declared day,
	 * week, year. For example, the second argument lands in foneWeekNum and the third in
	 * foneDayNum, so callers must follow the parameter order.
	 */
	public DateCheckData( 
	String date
	, int oneWeekNum
	, int oneDayNum
	, int oneYearNum
	, int twoWeekNum
	, int twoDayNum
	, int twoYearNum
	, int threeWeekNum
	, int threeDayNum
	, int threeYearNum
	, int fourWeekNum
	, int fourDayNum
	, int fourYearNum
	, int fiveWeekNum
	, int fiveDayNum
	, int fiveYearNum
	, int sixWeekNum
	, int sixDayNum
	, int sixYearNum
	, int sevenWeekNum
	, int sevenDayNum
	, int sevenYearNum
	)
	{
		fdate = date;
		foneDayNum = oneDayNum ;
		foneWeekNum = oneWeekNum;
		foneYearNum = oneYearNum;
		ftwoDayNum = twoDayNum;
		ftwoWeekNum = twoWeekNum;
		ftwoYearNum = twoYearNum;
		fthreeDayNum = threeDayNum;
		fthreeWeekNum = threeWeekNum;
		fthreeYearNum = threeYearNum;
		ffourDayNum = fourDayNum;
		ffourWeekNum = fourWeekNum;
		ffourYearNum = fourYearNum;
		ffiveDayNum = fiveDayNum;
		ffiveWeekNum = fiveWeekNum;
		ffiveYearNum = fiveYearNum;
		fsixDayNum = sixDayNum;
		fsixWeekNum = sixWeekNum;
		fsixYearNum = sixYearNum;
		fsevenDayNum = sevenDayNum;
		fsevenWeekNum = sevenWeekNum;
		fsevenYearNum = sevenYearNum;
	}
}
