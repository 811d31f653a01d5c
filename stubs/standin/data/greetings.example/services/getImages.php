{"data":[
"https://greetings.example/images/greeting1.png",
"https://greetings.example/images/greeting2.png",
"https://greetings.example/images/greeting3.png"
]}
