{
  "share": {
    "content": "A crosshair over any app: try it!",
    "count": 2,
    "switch": true,
    "dialogMsg": "Share the app twice to turn on the crosshair."
  },
  "update": {
    "content": "Version 1.1 is out.",
    "url": "https://app.example/update.html",
    "version": "1.1"
  },
  "agreementUrl": "https://app.example/agreement.html"
}
