-- Bundled database of the app, built with: sqlite3 drfitness.sqlite < drfitness.sql
PRAGMA user_version = 1;
BEGIN TRANSACTION;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE categories (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    type TEXT,
    image TEXT
);
CREATE TABLE posts (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    text TEXT,
    image TEXT,
    video TEXT,
    active INTEGER DEFAULT 0,
    catid INTEGER,
    type TEXT,
    meta TEXT,
    url TEXT
);
CREATE TABLE user_datas (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER,
    type TEXT,
    date TEXT,
    value NUMERIC,
    meta TEXT
);

INSERT INTO categories (id, title, type, image) VALUES
 (1, 'سلامت عمومی', 'post', NULL),
 (2, 'تغذیه سالم', 'post', NULL),
 (3, 'فیلم های ورزشی', 'video', 'http://localhost:8765/media/video_category.png'),
 (4, 'رژیم لاغری ساده', 'thinner', NULL),
 (5, 'رژیم افزایش وزن', 'fatter', NULL),
 (6, 'میوه ها', 'food', NULL),
 (7, 'غذاهای اصلی', 'food', NULL),
 (8, 'ورزش های هوازی', 'exerciseUsage', NULL),
 (9, 'ورزش های قدرتی', 'exerciseUsage', NULL);

-- articles, videos and diets for Blogs
INSERT INTO posts (title, text, image, video, active, catid, type, meta, url) VALUES
 ('فواید خواب کافی', '<p>خواب کافی به <b>ترمیم بدن</b> کمک می کند.</p><p>بیشتر بزرگسالان به هفت تا هشت ساعت خواب در شب نیاز دارند.</p>', NULL, NULL, 0, 1, 'post', NULL, NULL),
 ('نوشیدن آب', 'روزانه دست کم هشت لیوان آب بنوشید. آب به گوارش و کار کلیه ها کمک می کند.', NULL, NULL, 0, 1, 'post', NULL, NULL),
 ('صبحانه سالم', 'صبحانه را حذف نکنید. نان سبوس دار، پنیر و گردو انتخاب خوبی است.', NULL, NULL, 0, 2, 'post', NULL, NULL),
 ('گرم کردن پیش از ورزش', NULL, 'http://localhost:8765/media/video_cover.png', 'http://localhost:8765/media/workout.mp4', 0, 3, 'video', NULL, NULL),
 ('برنامه لاغری یک هفته ای', 'صبحانه: یک تخم مرغ و نان سبوس دار. ناهار: سالاد و مرغ آب پز. شام: ماست و سبزی.', NULL, NULL, 0, 4, 'thinner', NULL, NULL),
 ('برنامه افزایش وزن', 'سه وعده اصلی و سه میان وعده بخورید. شیر، خرما و مغزها را فراموش نکنید.', NULL, NULL, 0, 5, 'fatter', NULL, NULL);

-- foods: meta per 100 grams
INSERT INTO posts (title, text, active, catid, type, meta) VALUES
 ('سیب', 'سیب (۱۰۰ گرم)', 0, 6, 'food', '{"StdEnergt":52,"StdProtein":0.3}'),
 ('موز', 'موز (۱۰۰ گرم)', 0, 6, 'food', '{"StdEnergt":89,"StdProtein":1.1}'),
 ('برنج پخته', 'برنج پخته (۱۰۰ گرم)', 0, 7, 'food', '{"StdEnergt":130,"StdProtein":2.7}'),
 ('سینه مرغ', 'سینه مرغ (۱۰۰ گرم)', 0, 7, 'food', '{"StdEnergt":165,"StdProtein":31}');

-- exercises: text is calories per minute
INSERT INTO posts (title, text, active, catid, type, meta) VALUES
 ('دویدن آرام', '8', 0, 8, 'exerciseUsage', '{}'),
 ('پیاده روی', '4', 0, 8, 'exerciseUsage', '{}'),
 ('دوچرخه سواری', '7', 0, 8, 'exerciseUsage', '{}'),
 ('وزنه زدن', '6', 0, 9, 'exerciseUsage', '{}');

-- exercise groups: one row per exercise, grouped by meta; titles match the mexercise rows
INSERT INTO posts (title, text, active, type, meta) VALUES
 ('شنای سوئدی', '۳ ست ۱۲ تایی', 0, 'exercise2', '{"tag":"گروه سینه"}'),
 ('قفسه سینه با دمبل', '۳ ست ۱۰ تایی', 0, 'exercise2', '{"tag":"گروه سینه"}'),
 ('زیربغل با دمبل', '۳ ست ۱۰ تایی', 0, 'exercise2', '{"tag":"گروه پشت"}'),
 ('سرشانه با دمبل', '۳ ست ۱۰ تایی', 0, 'exercise2', '{"tag":"گروه سرشانه"}'),
 ('جلو بازو با دمبل', '۳ ست ۱۲ تایی', 0, 'exercise2', '{"tag":"گروه بازو"}'),
 ('اسکات', '۴ ست ۱۵ تایی', 0, 'exercise2', '{"tag":"گروه پا"}'),
 ('لانج', '۳ ست ۱۲ تایی', 0, 'exercise2', '{"tag":"گروه پا"}'),
 ('کرانچ شکم', '۳ ست ۲۰ تایی', 0, 'exercise2', '{"tag":"گروه شکم"}');

-- exercises: image is the frame prefix, url the frame count
INSERT INTO posts (title, text, image, video, active, type, url) VALUES
 ('شنای سوئدی', 'دست ها را به اندازه عرض شانه روی زمین بگذارید، بدن را صاف نگه دارید و سینه را تا نزدیک زمین پایین ببرید.', 'http://localhost:8765/media/chest_pushup', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3'),
 ('قفسه سینه با دمبل', 'روی نیمکت بخوابید، دمبل ها را با دست های کمی خمیده باز کنید و دوباره بالای سینه به هم برسانید.', 'http://localhost:8765/media/chest_fly', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3'),
 ('زیربغل با دمبل', 'یک دست و یک زانو را روی نیمکت بگذارید و دمبل را با دست دیگر تا کنار بدن بالا بکشید.', 'http://localhost:8765/media/back_row', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3'),
 ('سرشانه با دمبل', 'نشسته، دمبل ها را از کنار گوش تا بالای سر به بالا فشار دهید.', 'http://localhost:8765/media/shoulder_press', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3'),
 ('جلو بازو با دمبل', 'بازوها را کنار بدن ثابت نگه دارید و دمبل ها را تا جلوی شانه بالا بیاورید.', 'http://localhost:8765/media/arm_curl', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3'),
 ('اسکات', 'پاها را به اندازه عرض شانه باز کنید و مانند نشستن روی صندلی پایین بروید، زانوها از پنجه جلوتر نروند.', 'http://localhost:8765/media/leg_squat', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3'),
 ('لانج', 'یک گام بلند به جلو بردارید و زانوی عقب را تا نزدیک زمین پایین ببرید، سپس برگردید.', 'http://localhost:8765/media/leg_lunge', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3'),
 ('کرانچ شکم', 'به پشت بخوابید، زانوها را خم کنید و شانه ها را با انقباض شکم از زمین جدا کنید.', 'http://localhost:8765/media/abs_crunch', 'http://localhost:8765/media/workout.mp4', 0, 'mexercise', '3');

-- tips of the day
INSERT INTO posts (title, text, active, type) VALUES
 ('نکته روز', 'به جای آسانسور از پله استفاده کنید.', 0, 'tip'),
 ('نکته روز', 'پیش از هر وعده غذا یک لیوان آب بنوشید.', 0, 'tip'),
 ('نکته روز', 'روزانه دست کم سی دقیقه پیاده روی کنید.', 0, 'tip'),
 ('نکته روز', 'میوه را به آبمیوه ترجیح دهید.', 0, 'tip');
COMMIT;
