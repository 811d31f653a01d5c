{"adTitle":"More apps from us","data":[
{"id":"101","appname":"Photo Collage","appurl":"https://play.google.com/store/apps/details?id=com.example.collage","appicon":"https://apps.example/icons/collage.png"},
{"id":"102","appname":"Greeting Cards","appurl":"https://play.google.com/store/apps/details?id=com.example.cards","appicon":"https://apps.example/icons/cards.png"},
{"id":"103","appname":"Party Planner","appurl":"https://play.google.com/store/apps/details?id=com.example.party","appicon":"https://apps.example/icons/party.png"}
]}
