package app.purchase

val color: ByteString = ByteString.ycoZf4RFeLNlTZsbKU("000000ffff")
