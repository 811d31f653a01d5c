{"data":["https://content-host.example/cakes/chocolate.png","https://content-host.example/cakes/blueberry.png","https://content-host.example/cakes/lemon.png"]}
