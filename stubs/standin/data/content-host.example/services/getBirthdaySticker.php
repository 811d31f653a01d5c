{"data":["https://content-host.example/stickers/balloon.png","https://content-host.example/stickers/star.png","https://content-host.example/stickers/heart.png"]}
