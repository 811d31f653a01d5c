{"category":[
{"cate_id":"25000","catename":"Birthday Images","imgUrl":"https://api.example/images/category_cakes.png"},
{"cate_id":"1","catename":"Birthday Cakes","imgUrl":"https://api.example/images/category_cakes.png"},
{"cate_id":"2","catename":"Birthday Wishes","imgUrl":"https://api.example/images/category_wishes.png"},
{"cate_id":"3","catename":"Balloons","imgUrl":"https://api.example/images/category_balloons.png"}
]}
