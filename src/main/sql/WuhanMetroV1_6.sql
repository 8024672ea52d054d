-- The app's database WuhanMetroV1_6.db, built by: sqlite3 WuhanMetroV1_6.db < WuhanMetroV1_6.sql
-- Column names keep the case the cursor adapters look them up by (StationName, Images, ...).
-- A few stations: line 1 runs 1, 2, 3, 26 and line 2 runs 27, 3, 46; they cross at station 3.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE station (
	_id INTEGER PRIMARY KEY,
	StationName TEXT,
	Alphabet TEXT,
	Longitude REAL,
	Latitude REAL,
	Brief TEXT,
	Logo TEXT,
	BelongMetro TEXT,
	OwnEntrance TEXT,
	Images TEXT,
	Description TEXT,
	IsEnable INTEGER
);
INSERT INTO station VALUES
(1, '东吴大道', 'dwdd', 114.2050, 30.6380, '1号线起点站', 'logo1.png', '1', '1,2', 'upload/station/s1.jpg', '位于东吴大道与吴家山三店路交汇处', 1),
(2, '宗关', 'zg', 114.2360, 30.5880, '1号线车站', 'logo2.png', '1', '3', 'upload/station/s2.jpg', '位于解放大道宗关路口', 1),
(3, '循礼门', 'xlm', 114.2700, 30.5870, '1号线与2号线换乘站', 'logo3.png', '1,2', '4,5', 'upload/station/s3.jpg', '位于解放大道与京汉大道交汇处，1号线与2号线在此换乘', 1),
(26, '堤角', 'dj', 114.3390, 30.6540, '1号线终点站', 'logo26.png', '1', '6', 'upload/station/s26.jpg', '位于解放大道堤角路口', 1),
(27, '金银潭', 'jyt', 114.2480, 30.6430, '2号线起点站', 'logo27.png', '2', '7', 'upload/station/s27.jpg', '位于金银潭大道与常青路交汇处', 1),
(46, '光谷广场', 'ggqc', 114.3980, 30.5060, '2号线终点站', 'logo46.png', '2', '8,9', 'upload/station/s46.jpg', '位于珞喻路光谷广场转盘下', 1);

-- One row per pair of stations; PassStation lists the stations between, in ride order from
-- StartStationID to EndStationID. Price in yuan, Distance in km, Time in minutes.
CREATE TABLE exchange (
	_id INTEGER PRIMARY KEY,
	StartStationID INTEGER,
	EndStationID INTEGER,
	Price INTEGER,
	Distance REAL,
	Time INTEGER,
	PassStation TEXT,
	ExchangeCount INTEGER
);
INSERT INTO exchange VALUES
(1, 1, 2, 2, 2.1, 7, '', 0),
(2, 1, 3, 2, 4.5, 12, '2', 0),
(3, 1, 26, 3, 9.8, 24, '2,3', 0),
(4, 1, 27, 3, 10.7, 31, '2,3', 1),
(5, 1, 46, 3, 10.3, 30, '2,3', 1),
(6, 2, 3, 2, 2.4, 7, '', 0),
(7, 2, 26, 2, 7.7, 19, '3', 0),
(8, 2, 27, 2, 8.6, 26, '3', 1),
(9, 2, 46, 2, 8.2, 25, '3', 1),
(10, 3, 26, 2, 5.3, 14, '', 0),
(11, 3, 27, 2, 6.2, 16, '', 0),
(12, 3, 46, 2, 5.8, 15, '', 0),
(13, 26, 27, 3, 11.5, 32, '3', 1),
(14, 26, 46, 3, 11.1, 31, '3', 1),
(15, 27, 46, 3, 12.0, 28, '3', 0);

-- First and last train at StationID of the trains that start at terminal StartStationID.
CREATE TABLE timetable (
	_id INTEGER PRIMARY KEY,
	StationID INTEGER,
	StartStationID INTEGER,
	MetroID INTEGER,
	WorkDayEarlyTime TEXT,
	WorkDayLastTime TEXT,
	RestDayEarlyTime TEXT,
	RestDayLastTime TEXT
);
INSERT INTO timetable VALUES
(1, 1, 1, 1, '06:00', '22:30', '06:30', '23:00'),
(2, 1, 26, 1, '06:22', '22:52', '06:52', '23:22'),
(3, 2, 1, 1, '06:05', '22:35', '06:35', '23:05'),
(4, 2, 26, 1, '06:17', '22:47', '06:47', '23:17'),
(5, 3, 1, 1, '06:10', '22:40', '06:40', '23:10'),
(6, 3, 26, 1, '06:12', '22:42', '06:42', '23:12'),
(7, 3, 27, 2, '06:14', '22:44', '06:44', '23:14'),
(8, 3, 46, 2, '06:12', '22:42', '06:42', '23:12'),
(9, 26, 1, 1, '06:22', '22:52', '06:52', '23:22'),
(10, 26, 26, 1, '06:00', '22:30', '06:30', '23:00'),
(11, 27, 27, 2, '06:00', '22:30', '06:30', '23:00'),
(12, 27, 46, 2, '06:26', '22:56', '06:56', '23:26'),
(13, 46, 27, 2, '06:26', '22:56', '06:56', '23:26'),
(14, 46, 46, 2, '06:00', '22:30', '06:30', '23:00');

CREATE TABLE entrance (
	_id INTEGER PRIMARY KEY,
	EntranceName TEXT,
	Longitude REAL,
	Latitude REAL
);
INSERT INTO entrance VALUES
(1, '东吴大道 A口', 114.2043, 30.6386),
(2, '东吴大道 B口', 114.2058, 30.6373),
(3, '宗关 A口', 114.2352, 30.5886),
(4, '循礼门 A口', 114.2693, 30.5877),
(5, '循礼门 C口', 114.2709, 30.5862),
(6, '堤角 A口', 114.3384, 30.6546),
(7, '金银潭 A口', 114.2474, 30.6437),
(8, '光谷广场 A口', 114.3972, 30.5066),
(9, '光谷广场 D口', 114.3989, 30.5053);

CREATE TABLE shop (
	_id INTEGER PRIMARY KEY,
	ShopName TEXT,
	Longitude REAL,
	Latitude REAL,
	Breif TEXT,
	Logo TEXT,
	Address TEXT,
	Phone TEXT,
	Images TEXT,
	Description TEXT,
	Rating REAL,
	IsDelete INTEGER,
	VersionID INTEGER,
	Type INTEGER
);
INSERT INTO shop VALUES
(1, '循礼门书店', 114.2696, 30.5880, '地铁口旁的书店', '', '解放大道循礼门A口旁', '027-85550101', '/shop/1.png', '图书、杂志与文具，营业时间9:00-21:00。', 4.5, 0, 1, 1),
(2, '京汉面馆', 114.2712, 30.5858, '热干面与豆皮', '', '京汉大道循礼门C口对面', '027-85550102', '/shop/2.png', '武汉早点，营业时间6:30-14:00。', 4.0, 0, 2, 2),
(3, '吴家山超市', 114.2062, 30.6390, '日用百货', '', '东吴大道A口北50米', '027-85550103', '/shop/3.png', '日用百货与生鲜，营业时间8:00-22:00。', 3.5, 0, 3, 3);

-- The shops near a station: Shop and ShopName are comma-separated lists, Distance in metres.
CREATE TABLE stationjoinshop (
	_id INTEGER PRIMARY KEY,
	Station INTEGER,
	Shop TEXT,
	ShopName TEXT,
	Distance INTEGER,
	IsDelete INTEGER,
	VersionID INTEGER
);
INSERT INTO stationjoinshop VALUES
(1, 3, '1,2', '循礼门书店,京汉面馆', 150, 0, 1),
(2, 1, '3', '吴家山超市', 100, 0, 2);

-- The downloaded magazines, filled by the shelf.
CREATE TABLE weekly (
	_id INTEGER PRIMARY KEY,
	LinkUrl TEXT,
	ImageUrl TEXT
);
