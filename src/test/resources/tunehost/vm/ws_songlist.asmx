<?xml version="1.0" encoding="utf-8"?>
<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema">
  <soap:Body>
    <get_videoapps_songResponse xmlns="ns_songlist">
      <get_videoapps_songResult>
        <string>happy_day</string>
        <string>party_time</string>
      </get_videoapps_songResult>
    </get_videoapps_songResponse>
  </soap:Body>
</soap:Envelope>
