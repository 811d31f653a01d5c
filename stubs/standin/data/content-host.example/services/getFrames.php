{"frames":["https://content-host.example/frames/thumb/rose.png","https://content-host.example/frames/thumb/gold.png","https://content-host.example/frames/thumb/sky.png"]}
