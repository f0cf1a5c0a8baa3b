#!/usr/bin/env python3
"""Stand-in for the ERP web service that the app posts to (the service behind R.string.serviceURL
and R.string.demoURL: MyWebService, MyWebService1, GetProductPriceTask, GetOrderDetailTask and the
OkHttp calls of S2kUtility).

Start it alone:   python3 stubs/erp-server/server.py
It listens on 127.0.0.1 port 18080; the environment variable ERP_PORT overrides the port. Stop it
with Ctrl-C (or by ending its process).

Every request is POST /<RequestType> with a form body (read as a form whatever the Content-Type
says) or GET /<RequestType>?<query>; traceId in the query is ignored. Every reply is HTTP 200 with
a JSON object whose keys, JSON types and key order follow the app's parsers: "success" first, then
"syncDate", then the lists, then "done" / "startTime". Object fields are the Java model classes'
field names (Gson), every field sent with a non-null value.

Replies are computed from the data in data/*.json, filtered by the company, customer, ship-to,
item, query string and page/rows the request names, and by the signed-in user (a sales rep sees
the customers of his linked reps, a customer user his own customer). Login checks the user id and
password against data/users.json and issues a session id kept in memory; a request with an unknown
session id is answered as if no user were signed in. What the app posts (cart headers and lines,
orders, payments, notes, contacts, call entries, e-mail and registration requests, password
changes) is kept in memory until the server stops, so that later reads return it.

Dates in the data written "@-N" / "@+N" mean N days before / after the day the server starts.
"""

import datetime
import decimal
import hashlib
import json
import os
import re
import sys
import threading
import traceback
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
TODAY = datetime.date.today()


def ymd(d):
    return d.strftime("%Y%m%d")


def resolve_dates(value):
    if isinstance(value, dict):
        return {k: resolve_dates(v) for k, v in value.items()}
    if isinstance(value, list):
        return [resolve_dates(v) for v in value]
    if isinstance(value, str) and re.fullmatch(r"@[+-]\d+", value):
        return ymd(TODAY + datetime.timedelta(days=int(value[1:])))
    return value


def load(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return resolve_dates(json.load(f))


def to_float(v):
    if isinstance(v, bool):
        return 0.0
    if isinstance(v, (int, float)):
        return float(v)
    s = str(v or "").strip()
    if "," in s and "." not in s:
        s = s.replace(",", ".")
    try:
        return float(s)
    except ValueError:
        return 0.0


def to_int(v):
    return int(to_float(v))


def money(v):
    return float(decimal.Decimal(repr(v)).quantize(decimal.Decimal("0.01"), decimal.ROUND_HALF_UP))


# ----------------------------------------------------------------------------------------------
# Model classes: field names in class order, with the JSON type (s string, d double, i int,
# b boolean, l list, o object). Missing values are sent as "", 0.0, 0, false, [] or {}.

def spec(text):
    return [tuple((tok + ":s").split(":")[:2]) for tok in text.split()]


def obj(fields, *sources):
    merged = {}
    for s in sources:
        if s:
            merged.update(s)
    out = {}
    for name, t in fields:
        v = merged.get(name)
        if t == "s":
            v = "" if v is None else (v if isinstance(v, str) else str(v))
        elif t == "d":
            v = to_float(v)
        elif t == "i":
            v = to_int(v)
        elif t == "b":
            v = v if isinstance(v, bool) else str(v).lower() in ("true", "y", "yes")
        elif t == "l":
            v = v if isinstance(v, list) else []
        else:
            v = v if isinstance(v, dict) else {}
        out[name] = v
    return out


ACCOUNT = spec("""status company customer shipto salesrep cname caddress1 caddress2 caddress3 ccity cstate czip
 ccountry sname saddress1 saddress3 saddress2 scity sstate szip scountry terms location originLocation priceclass
 prcgroup prcmatix crcd curr:d age1:d age2:d age3:d age4:d baldue:d future:d pomn termsDesc exclTerms promoFlag
 bestPrice chrgFrt chargeHandling phone taxPercent:d ordDiscount:d orginOrdDiscount:d stateTaxPercent:d
 countyTaxPercent:d loc1taxPercent:d loc2taxPercent:d orderGuide creditLimit:d creditCheck:b openOrdAmt:d
 pastDueHoldDays:i hasShoppingCart:b email docid defaultAccount:b accessId accountType licence county local1 local2
 shipVia latitude longitude restrictOrderGuide:b createTransfer:b interLocation newAccountId salesInfo oeMessage
 overrideName overrideAddr1 overrideAddr2 overrideAddr3 overrideCity overrideState overrideZipcode overrideCountry
 oBillToName oBillToAddr1 oBillToAddr2 oBillToAddr3 oBillToCity oBillToState oBillToZipcode oBillToCountry
 oBillToPhone oBillToEmail oBillToTaxId oBillToLatitude oBillToLongitude openCartList:l bidList:l custClass
 sortByTimeStamp:b orderGuides:l""")
PRODUCT = spec("""company location itemNumber status desc1 desc2 desc3 longDescription uom uomCnv:d uomList:l pkgDesc
 department pBook pBookDesc taxable indexString division divisionName itemClass itemClassName subClass subClassName
 subSubClass subSubClassName innerPack masterPack serialized upc ean weight:d width:d length:d height:d manufacturer
 manufacturerName manufacturerStockNo style size color cwErrFlg smallImage largeImage brand newItemExp
 replacementItem stockingUom stockingUomCnv:d lotControlled weightType stdWeight:d stdUom bcItemType bcItem bcUom
 bcPcs cwUnder:d cwMinWgt:d cwOver:d cwMaxWgt:d docid messageList:l qtyOnPo:d""")
ORDER_DETAIL = PRODUCT + spec("""userId customer shipto customerItemNo webid priceSource priceCode price:d
 linePrice:d lineDiscount:d cost:d availability:d quantity:d lineNo prodDocid shipQuantity:d boQuantity:d promoItem
 xRefDocId promoType promoCode overridePrice:d overridePriceFlag:b allowReturn unitPrice:d capturedWeight:d
 capturedQty:d cartId timeStamp syncStatus pickup s2kRefernceId syncId generalComments internalComments
 statusDescription inStock needSyncPrice:b returnKey returnQtyLimit:d creditReasonCode orderNo backOrdNo
 forWeightItemUOM forWeightItemConv:d forWeightItemPrice:d""")
CART_HEADER = spec("""appOS appVersion cartId chargeFreight chargeHandling comment comment2 comment3 company
 contactEmail customer discountPct:d freightAmt handlingAmt latitude longitude location miscCharges poNumber
 requestedShipDate s2kOrderNo s2kReferenceId shipAddressChanged shipVia shipto shiptoName shiptoAddress1
 shiptoAddress2 shiptoAddress3 shiptoCity shiptoState shiptoZip shiptoCountry shiptoPhone specialNote status
 storeCode terms totalLines:i userId""")
CART_DETAIL = spec("""status userId cartId company location storeCode customer shipto s2kOrderNo s2kReferenceId
 itemNumber desc1 desc2 desc3 smallImage largeImage uom orderQuantity shipQuantity boQuantity price:d unitPrice:d
 unitCost:d overridePriceFlag:b overridePrice:d taxable creditReasonCode generalComments internalComments docid
 lineNo:i discount:d priceCode priceSource syncId stdWeight:d stdUom forWeightItemUOM forWeightItemConv:d
 forWeightItemPrice:d""")
INVENTORY = spec("""company location locationName locationCity locationState locationZip item onhand:d cost:d
 qtyOnPo:d allLocQty:d defaultLoc:b dropShip:b lcost:d ocost:d stdcost:d marketCost:d salemanCost:d status""")
LOCATION = spec("company code name truck:b")
PRICE_LIST = spec("""company prcmatrix location item listprice:d listprice1:d listprice2:d listprice3:d listprice4:d
 listprice5:d listprice6:d listprice7:d listprice8:d listprice9:d listprice10:d currcd cnvf:d""")
CUST_PRICE = spec("""company prcmatrix prcgroup cust fromDate:i toDate:i loc item uom sqty:d price:d priceclass crcd
 discRate:d discBased markup:d markupOn markupType""")
CUST_DIV_PRICE = spec("""company prcmatrix prcgroup cust fromDate:i toDate:i loc div cls sqty:d price:d priceclass
 crcd discRate:d discBased markup:d markupOn markupType""")
SALES_LINE = spec("""company customer shipTo item invoiceDate:i lastSaleprice:d lineDiscount:d linePrice:d soldQty
 soldUom order backOrder line invoice priceCode returnQty lotList:l docid pcUOM pricePcUOM:d totalCatchWeight:d""")
LOT = spec("""company location item bin lot sysLot description recvDate expDate onHandQty:d committedQty:d
 availQty:d""")
OPEN_AR = spec("""company customer inv fileSeq invDate recType invAmt:d paidAmt:d dueAmount:d currentAmount:d cuspo
 dueDate orderNo bckOrd terms invDateLong dueDateLong ageCode transType""")
AR_HISTORY = spec("""company customer inv fileSeq invDate recType invAmt:d paidAmt:d taxAmount:d cuspo payDate
 orderNo bckOrd transType""")
AR_PAYMENT = spec("company customer check checkDate checkAmount detaiList:l")
AR_PAYMENT_DETAIL = spec("invoice invDate checkAmount reference")
NOTE = spec("rowId status company customer comment date time user notesId recordType")
ACTIVITY = spec("""company access contactSeq subject phone eventDate eventEndDate eventTime entryType entryTypeDesc
 priority priorityDesc relatedTo relatedToDesc privateNote reason assignedToName accountName contact email
 enteredByName description:o""")
CONTACT = spec("""rowId status company access contactSeq firstName middleName lastName jobTitle department email
 phone fax contactMethod addressType addressList:l applicationList:l""")
CONTACT_ADDRESS = spec("""company access contactSeq itemId addressType address1 address2 address3 city state zip
 country phone emailId""")
CONTACT_APP = spec("application company access contactSeq")
CUSTOMER = spec("company customer shipTo name address1 address2 address3 city state zip phone")
SHIP_VIA = spec("code desc shippingCharges:d handlingCharges:d")
PAYMENT_TYPE = spec("payType payDesc")
EMPLOYEE = spec("employee name email phone")
DEPARTMENT = spec("company id name")
ORDER_GUIDE_LIST = spec("company customer guide type description")
ORDER_GUIDE = spec("company guide item seq")
ITEM_MESSAGE = spec("company location item seq message expDate")
PRODUCT_UPC = spec("company item uom upc")
BID = spec("status company customer prcgroup seq:i")
PRODUCT_COST = spec("average:d last:d other:d standard:d market:d salesRep:d qtyOnPo:d")
OPEN_PO = spec("poNumber poLine vendorCode vendorName etaDate qty:d uom")
ORDER_HEADER_ROW = spec("""status statusDescription company customer shipto orderNo:i backOrderCode:i poNumber
 shiptoName orderDate:i pickDate:i shipDate:i orderTotal:d type typeDescription invoiceNo:i""")
INQUIRY_SUMMARY = spec("""orderDate:i shipDate:i invoiceDate:i reqShipDate:i freight:d orderTotal:d poNumber shipVia
 invoiceNo:i terms discountPct1:d discountPct2:d discountPct3:d discount1:d discount2:d discount3:d
 handlingCharge:d miscCharge:d tax:d orderDeposit:d materialTotal:d status statusDescription type typeDescription
 specialInstruction comment1 comment2 comment3 company orderNo:i backOrderCode:i signature""")
INQUIRY_DETAIL = spec("""itemNumber description1 description2 uom qtyShip:d qtyBo:d price:d linePrice:d extPrice:d
 discount:d pcUOM pricePcUOM:d totalCatchWeight:d smallImage largeImage lotList:l comment:b""")
ADDRESS = spec("id name address1 address2 address3 city state zip country")
DEPOSIT = spec("""rowId status company customer shipto cartId paymentType paymentTypeDisplay cardType cardNumber
 last4Digits expDate cvv checkNumber refNumber tenderAmt voidStatus offlineProcess forOpenAR:b dailySummaryDate
 text""")
USER_PROFILE = spec("""company userId userType name email linkedReps:l allowPriceOverride:b displayGrossProfit:b
 authorizedToArInq:b allowDiscountOverride:b priceMarkup companyInfo:o dftAccount crtAccount:b allowReturns:b
 location:o hidePricing:b displayInventory useCrm:b reasonCodeList:l primaryRep storeInfo:o lastEntity:o
 employeeNumber:i allowPasswordUpdate:b changeAccounts:b""")
VERSION_INFO = spec("appType appVersion build:d s2kRelease URL updateRequired:b")

# ----------------------------------------------------------------------------------------------
# Data, and what the app has posted since the server started.

COMPANY = load("company.json")
MASTER = load("masterdata.json")
USERS = load("users.json")
ACCOUNTS = load("customers.json")
_products = load("products.json")
DEPARTMENTS, PRODUCTS = _products["departments"], _products["products"]
ITEM_MESSAGES, RESTRICTIONS = _products["messages"], _products["restrictions"]
_inventory = load("inventory.json")
INVENTORY_ROWS, OPEN_POS = _inventory["inventory"], _inventory["openPOs"]
PRICES = load("prices.json")
_guides = load("orderguides.json")
GUIDES, GUIDE_ITEMS = _guides["guides"], _guides["items"]
INVOICES = load("invoices.json")
PAYMENT_HISTORY = load("payments.json")
ORDERS = load("orders.json")
CARTS = {c["header"]["s2kReferenceId"]: c for c in load("carts.json")}
_crm = load("crm.json")
CONTACTS, NOTES, ACTIVITIES = _crm["contacts"], _crm["notes"], _crm["activities"]
EMPLOYEES = load("employees.json")

SESSIONS = {}            # sessionId -> {"userId": ..., "listPriceFull": bool}
SYNCED_ORDERS = {}       # (company, cartId) -> order number
SYNCED_PAYMENTS = set()  # (company, customer, batchId)
EMAILS = []              # sendS2kEmail requests
REGISTRATIONS = []       # ProfileRegistration (customer information) requests
LOCK = threading.Lock()
_counters = {
    "order": max([o["orderNo"] for o in ORDERS] + [500000]),
    "cart": max([int(r) for r in CARTS] + [900000]),
    "note": max([int(n["notesId"]) for n in NOTES] + [1000000]),
}


def next_number(name):
    _counters[name] += 1
    return str(_counters[name])


def now_stamp():
    return datetime.datetime.now().strftime("%Y%m%d%H%M%S")


def long_date(s):
    try:
        d = datetime.datetime.strptime(s, "%Y%m%d")
    except ValueError:
        return ""
    return d.strftime("%A, %b ") + str(d.day) + d.strftime(", %Y")


def matches(query, *texts):
    hay = " ".join(str(t) for t in texts).lower()
    return all(tok in hay for tok in query.lower().split())


def page_of(rows, p, default_rows):
    page = max(to_int(p.get("page") or 1), 1)
    size = to_int(p.get("rows") or 0) or default_rows
    shown = rows[(page - 1) * size: page * size]
    return shown, min(page * size, len(rows))


# ----------------------------------------------------------------------------------------------
# Users, accounts and their scope

def find_user(user_id):
    for u in USERS:
        if u["userId"].lower() == (user_id or "").strip().lower():
            return u
    return None


def session_user(p):
    s = SESSIONS.get(p.get("sessionId", ""))
    return find_user(s["userId"]) if s else None


def user_customers(user):
    """The customers the user may see; None means all."""
    if user is None:
        return None
    if user.get("customers"):
        return set(user["customers"])
    reps = {str(r["salesrep"]) for r in user.get("linkedReps", [])}
    if reps:
        return {a["customer"] for a in ACCOUNTS if a["salesrep"] in reps}
    return None


def visible_accounts(user):
    allowed = user_customers(user)
    return [a for a in ACCOUNTS if allowed is None or a["customer"] in allowed]


def find_account(company, customer, shipto=""):
    same = [a for a in ACCOUNTS if a["company"] == company and a["customer"] == customer]
    for a in same:
        if a["shipto"] == shipto:
            return a
    return same[0] if same else None


def price_account(company, customer, shipto, location):
    a = find_account(company, customer, shipto)
    if a:
        return a
    return {"company": company, "customer": customer, "shipto": shipto, "location": location, "priceclass": "1",
            "prcgroup": "", "prcmatix": "1", "crcd": "USD", "promoFlag": "N"}


def open_invoices(company, customer):
    return [i for i in INVOICES if i["company"] == company and i["customer"] == customer
            and i["invAmt"] - i["paidAmt"] > 0.005]


def age_code(inv):
    if inv["invDate"] > ymd(TODAY):
        return "F"
    days = (TODAY - datetime.datetime.strptime(inv["dueDate"], "%Y%m%d").date()).days
    return "C" if days <= 0 else "1" if days <= 30 else "2" if days <= 60 else "3" if days <= 90 else "4"


def user_cart(company, customer, shipto, user):
    for c in CARTS.values():
        h = c["header"]
        if (h["company"], h["customer"], h["shipto"]) == (company, customer, shipto) \
                and (user is None or h["userId"] == user["userId"]):
            return c
    return None


def account_json(a, user):
    buckets = {"curr": 0.0, "age1": 0.0, "age2": 0.0, "age3": 0.0, "age4": 0.0, "future": 0.0}
    key = {"C": "curr", "1": "age1", "2": "age2", "3": "age3", "4": "age4", "F": "future"}
    for inv in open_invoices(a["company"], a["customer"]):
        buckets[key[age_code(inv)]] += inv["invAmt"] - inv["paidAmt"]
    buckets = {k: money(v) for k, v in buckets.items()}
    buckets["baldue"] = money(sum(buckets.values()))
    cart = user_cart(a["company"], a["customer"], a["shipto"], user)
    bids = sorted((b for b in PRICES["bids"] if b["company"] == a["company"] and b["customer"] == a["customer"]),
                  key=lambda b: to_int(b["seq"]))
    return obj(ACCOUNT, a, buckets, {
        "originLocation": a.get("location", ""), "orginOrdDiscount": a.get("ordDiscount", 0.0),
        "openCartList": [open_cart_json(cart)] if cart else [], "hasShoppingCart": cart is not None,
        "bidList": [b["prcgroup"] for b in bids] + [a.get("prcgroup", "")],
        "orderGuides": [obj(ORDER_GUIDE_LIST, g) for g in GUIDES
                        if g["company"] == a["company"] and g["customer"] == a["customer"]]})


# ----------------------------------------------------------------------------------------------
# Products, stock and prices

def find_product(company, item, by_upc=False):
    item = (item or "").strip().upper()
    for pr in PRODUCTS:
        if pr["company"] == company and (pr["itemNumber"].upper() == item or (by_upc and pr.get("upc") == item)):
            return pr
    return None


def uom_factor(product, uom):
    for u in product["uomList"]:
        if u["uom"] == uom:
            return u["cnvFactor"]
    return None


def stock(company, location, item):
    for r in INVENTORY_ROWS:
        if (r["company"], r["location"], r["item"]) == (company, location, item):
            return r
    return {}


def inventory_json(r):
    loc = next((l for l in COMPANY["locations"] if l["code"] == r["location"]), {})
    all_loc = sum(x["onhand"] for x in INVENTORY_ROWS if x["company"] == r["company"] and x["item"] == r["item"])
    return obj(INVENTORY, r, {"locationName": loc.get("name"), "locationCity": loc.get("city"),
                              "locationState": loc.get("state"), "locationZip": loc.get("zip"), "allLocQty": all_loc})


def list_price(acct, item, price_class):
    loc = acct.get("location", "") if COMPANY["companyInfo"]["priceByLoc"] else ""
    level = to_int(price_class) if str(price_class).strip().isdigit() else 1
    for r in PRICES["listPrices"]:
        if (r["company"], r["prcmatrix"], r["location"], r["item"], r["currcd"]) == \
                (acct["company"], acct["prcmatix"], loc, item, acct["crcd"]):
            return to_float(r.get("listprice" + (str(level) if 0 < level <= 10 else "" if level == 0 else "1")))
    return 0.0


def custom_price(acct, item, r):
    """(price, linePrice, lineDiscount) of one price row: its price, or a discount off a list price."""
    if to_float(r.get("price")) > 0:
        return r["price"], r["price"], 0.0
    disc = to_float(r.get("discRate"))
    if disc > 0:
        base = {"S": list_price(acct, item, 0), "L": list_price(acct, item, acct["priceclass"])}.get(
            r.get("discBased", "").strip(), 0.0)
        return base * (1 - disc), base, disc
    if str(r.get("priceclass", "")).strip() == "0":
        return 0.0, 0.0, 0.0
    base = list_price(acct, item, r.get("priceclass") or acct["priceclass"])
    return base, base, 0.0


def price_rows(rows, acct, group, qty, wanted):
    """The rows that apply to the account, most specific first."""
    today = to_int(ymd(TODAY))
    loc = acct.get("location", "") if COMPANY["companyInfo"]["priceByLoc"] else ""
    rows = [r for r in rows if r["company"] == acct["company"] and r["prcmatrix"] == acct["prcmatix"]
            and r["crcd"] == acct["crcd"] and to_float(r["sqty"]) <= qty
            and to_int(r["fromDate"]) <= today <= to_int(r["toDate"]) and r["loc"] in (loc, "")
            and (r["cust"] == acct["customer"] or r["prcgroup"] == group or (r["cust"] == "" and r["prcgroup"] == ""))
            and wanted(r)]
    return sorted(rows, reverse=True, key=lambda r: (r["cust"], r["prcgroup"], r.get("div", ""), r.get("cls", ""),
                                                     r["loc"], to_float(r["sqty"])))


def price_item(acct, product, uom, qty):
    """Price of an item for an account, in the order the app prices offline (ProductDb.getPrice): the
    promotion, the customer price (for each bid group), the promotion and the customer price by
    division/class, then the list price of the account's price class."""
    item, div, cls = product["itemNumber"], product.get("division", ""), product.get("itemClass", "")
    by_item = lambda r: r["item"] == item and r["uom"] == product["uom"]
    by_div = lambda r: r["div"] in (div, "0") and r["cls"] in (cls, "0")
    promo = acct.get("promoFlag") == "Y"
    groups = [b["prcgroup"] for b in PRICES["bids"] if b["customer"] == acct["customer"]] + [acct["prcgroup"]]
    tries = ([("Promo", PRICES["promoPrices"], acct["prcgroup"], by_item, "Item")] if promo else []) + \
        [("Price", PRICES["custPrices"], g, by_item, "Item") for g in groups] + \
        ([("Promo", PRICES["promoDivPrices"], acct["prcgroup"], by_div, "Div")] if promo else []) + \
        [("Price", PRICES["custDivPrices"], acct["prcgroup"], by_div, "Div")]
    base = list_price(acct, item, acct["priceclass"])
    result = {"price": base, "linePrice": base, "lineDiscount": 0.0,
              "priceSource": "Price Level " + str(acct["priceclass"]).strip()}
    for source, rows, group, wanted, what in tries:
        rows = price_rows(rows, acct, group, qty, wanted)
        price, line, disc = custom_price(acct, item, rows[0]) if rows else (0.0, 0.0, 0.0)
        if price > 0:
            who = "Cust" if rows[0]["cust"] else "Group" if rows[0]["prcgroup"] else "Comp"
            result = {"price": price, "linePrice": line, "lineDiscount": disc,
                      "priceSource": "%s %s & %s" % (source, who, what)}
            break
    factor = (uom_factor(product, uom) or 1.0) if uom != product["uom"] else 1.0
    result.update(price=money(result["price"] * factor), linePrice=money(result["linePrice"] * factor),
                  priceCode=acct["priceclass"])
    return result


def promo_items(acct):
    return {r["item"] for r in price_rows(PRICES["promoPrices"], acct, acct["prcgroup"], float("inf"), lambda r: True)}


def product_json(product, location=""):
    return obj(PRODUCT, product, {"location": location})


def line_json(product, company, location, customer, shipto, qty, uom, docid):
    """A product as an order line (OrderDetail) priced for the customer, with the stock at the location.
    docid is the app's cart line id that the request names ("" for a product not in the cart); the
    product's own id goes in prodDocid."""
    acct = price_account(company, customer, shipto, location)
    factor = uom_factor(product, uom) or 1.0
    pr = price_item(acct, product, uom, qty)
    inv = stock(company, location, product["itemNumber"])
    avail = round(to_float(inv.get("onhand")) / factor, 2)
    ship = min(qty, max(avail, 0.0))
    return obj(ORDER_DETAIL, product, pr, {
        "company": company, "location": location, "customer": customer, "shipto": shipto, "uom": uom,
        "uomCnv": factor, "quantity": qty, "shipQuantity": ship, "boQuantity": qty - ship, "availability": avail,
        "cost": money(to_float(inv.get("cost")) * factor), "unitPrice": pr["price"], "docid": docid,
        "prodDocid": product["docid"], "qtyOnPo": inv.get("qtyOnPo", 0.0), "inStock": "Y" if avail > 0 else "N"})


def sales_lines(company=None, customers=None, customer=None, shipto=None, item=None):
    """Sales history: one row per shipped line of every invoiced order."""
    out = []
    for o in ORDERS:
        if not o.get("invoiceNo") or o["type"] != "O" or (company and o["company"] != company) \
                or (customers is not None and o["customer"] not in customers) \
                or (customer and o["customer"] != customer) or (shipto and o["shipto"] != shipto):
            continue
        for n, ln in enumerate(o["lines"], 1):
            product = find_product(o["company"], ln["itemNumber"])
            if (item and ln["itemNumber"] != item) or not product or ln["qtyShip"] <= 0:
                continue
            out.append(obj(SALES_LINE, {
                "company": o["company"], "customer": o["customer"], "shipTo": o["shipto"], "item": ln["itemNumber"],
                "invoiceDate": o["invoiceDate"], "lastSaleprice": ln["price"], "lineDiscount": ln.get("discount"),
                "linePrice": ln.get("linePrice", ln["price"]), "soldQty": "%g" % ln["qtyShip"],
                "soldUom": ln.get("uom") or product["uom"], "order": str(o["orderNo"]),
                "backOrder": "%03d" % o["backOrderCode"], "line": str(n), "invoice": str(o["invoiceNo"]),
                "priceCode": "", "returnQty": "0", "docid": product["docid"],
                "lotList": [obj(LOT, l) for l in ln.get("lots", [])]}))
    return sorted(out, key=lambda r: r["invoiceDate"], reverse=True)


def scoped_price_rows(rows, user, fields):
    allowed = user_customers(user)
    groups = None if allowed is None else {a["prcgroup"] for a in ACCOUNTS if a["customer"] in allowed}
    return [obj(fields, r) for r in rows if allowed is None or r["cust"] in allowed
            or (r["cust"] == "" and (r["prcgroup"] == "" or r["prcgroup"] in groups))]


# ----------------------------------------------------------------------------------------------
# Carts and orders

def open_cart_json(cart):
    header = obj(CART_HEADER, cart["header"], {"totalLines": len(cart["lines"])})
    return {"orderHeader": header, "orderDetailList": [obj(CART_DETAIL, l) for l in cart["lines"]]}


def new_cart(header):
    ref = next_number("cart")
    cart = {"header": obj(CART_HEADER, header, {"s2kReferenceId": ref, "status": ""}), "lines": []}
    CARTS[ref] = cart
    return cart


def cart_for(ref, company, customer, shipto, user_id):
    if ref and ref in CARTS:
        return CARTS[ref]
    for c in CARTS.values():
        h = c["header"]
        if (h["company"], h["customer"], h["shipto"], h["userId"]) == (company, customer, shipto, user_id):
            return c
    return None


# The open carts of the data, completed from their products and headers.
for _cart in CARTS.values():
    _head = _cart["header"] = obj(CART_HEADER, _cart["header"])
    _cart["lines"] = [obj(CART_DETAIL, {k: (find_product(_head["company"], _l["itemNumber"]) or {}).get(k) for k in (
        "desc1", "desc2", "desc3", "smallImage", "largeImage", "taxable")}, {k: _head[k] for k in (
        "company", "customer", "shipto", "userId", "cartId", "s2kReferenceId")}, _l) for _l in _cart["lines"]]


def find_order(company, order_no, back_order, customer=""):
    for o in ORDERS:
        if o["company"] == company and o["orderNo"] == order_no and o["backOrderCode"] == back_order \
                and (not customer or o["customer"] == customer):
            return o
    return None


def order_row_json(o):
    a = find_account(o["company"], o["customer"], o["shipto"]) or {}
    return obj(ORDER_HEADER_ROW, o, {"shiptoName": o.get("shiptoName") or a.get("sname"),
                                     "typeDescription": "Return" if o["type"] == "R" else "Order"})


def order_summary(o):
    deposit = sum(to_float(d.get("tenderAmt")) for d in o.get("deposits", []))
    return obj(INQUIRY_SUMMARY, o, {"typeDescription": "Return" if o["type"] == "R" else "Order", "orderDeposit": deposit,
                           "discount1": o.get("discount", 0.0), "discountPct1": o.get("discountPct", 0.0)})


def order_json(o):
    a = find_account(o["company"], o["customer"], o["shipto"]) or {}
    lines = []
    for ln in o["lines"]:
        product = find_product(o["company"], ln["itemNumber"]) or {}
        lines.append(obj(INQUIRY_DETAIL, product, {
            "description1": ln.get("desc1") or product.get("desc1"), "description2": ln.get("desc2") or product.get("desc2"),
            "uom": ln.get("uom") or product.get("uom"), "qtyShip": ln["qtyShip"], "qtyBo": ln["qtyBo"],
            "price": ln["price"], "linePrice": ln.get("linePrice", ln["price"]), "discount": ln.get("discount"),
            "extPrice": money(ln["price"] * ln["qtyShip"]), "lotList": [obj(LOT, l) for l in ln.get("lots", [])]}))
    bill_to = obj(ADDRESS, {"id": o["customer"], "name": a.get("cname"), "address1": a.get("caddress1"),
                            "address2": a.get("caddress2"), "address3": a.get("caddress3"), "city": a.get("ccity"),
                            "state": a.get("cstate"), "zip": a.get("czip"), "country": a.get("ccountry")})
    ship_to = obj(ADDRESS, {"id": o["shipto"], "name": o.get("shiptoName") or a.get("sname"),
                            "address1": o.get("shiptoAddress1") or a.get("saddress1"),
                            "address2": o.get("shiptoAddress2") or a.get("saddress2"),
                            "address3": o.get("shiptoAddress3") or a.get("saddress3"),
                            "city": o.get("shiptoCity") or a.get("scity"), "state": o.get("shiptoState") or a.get("sstate"),
                            "zip": o.get("shiptoZip") or a.get("szip"), "country": o.get("shiptoCountry") or a.get("scountry")})
    return {"orderSummary": order_summary(o), "orderDetailList": lines,
            "trackingInfo": list(o.get("trackingInfo", [])),
            "depositSummary": [obj(DEPOSIT, d) for d in o.get("deposits", [])], "billTo": bill_to, "shipTo": ship_to}


def luhn_ok(number):
    digits = re.sub(r"[\s-]", "", number or "")
    if not digits.isdigit() or not 12 <= len(digits) <= 19:
        return False
    total = 0
    for n, ch in enumerate(reversed(digits)):
        d = int(ch)
        if n % 2:
            d = d * 2 - 9 if d > 4 else d * 2
        total += d
    return total % 10 == 0


def parse_json(text, default):
    try:
        v = json.loads(text) if text else default
    except ValueError:
        return default
    return default if v is None else v


# ----------------------------------------------------------------------------------------------
# Request types

def login(p, user):
    u = find_user(p.get("userId"))
    if u is None or u["password"] != p.get("password", "").strip():
        return {"success": False, "message": "Invalid user ID or password."}
    sid = uuid.uuid4().hex
    SESSIONS[sid] = {"userId": u["userId"]}
    info = obj(USER_PROFILE, u, {"company": COMPANY["company"], "companyInfo": COMPANY["companyInfo"],
                                 "location": COMPANY["warehouse"], "storeInfo": COMPANY["storeInfo"]})
    return {"success": True, "sessionId": sid, "userInfo": info, "appPreferences": COMPANY["appPreferences"]}


def check_app_version(p, user):
    info = COMPANY["versionInfo"]
    required = p.get("buildNo", "").strip().isdigit() and int(p["buildNo"]) < to_int(info["build"])
    return {"success": True, "versionInfo": obj(VERSION_INFO, info, {"appType": p.get("appType"),
                                                                     "updateRequired": bool(required)})}


def check_app_preferences(p, user):
    return {"success": True, "appPreferences": COMPANY["socialLinks"]}


def get_master_data(p, user):
    return dict({"success": True}, **MASTER)


def sync_accounts(p, user):
    accounts = visible_accounts(user)
    customers = {a["customer"] for a in accounts}
    return {"success": True,
            "accountsList": [account_json(a, user) for a in accounts],
            "bidList": [obj(BID, b) for b in PRICES["bids"] if b["customer"] in customers],
            "startTime": now_stamp()}


def sync_departments(p, user):
    company = p.get("company") or None
    return {"success": True, "departmentList": [obj(DEPARTMENT, d) for d in DEPARTMENTS
                                                if company is None or d["company"] == company]}


def sync_order_guide(p, user):
    customers = user_customers(user)
    guides = [g for g in GUIDES if customers is None or g["customer"] in customers]
    names = {(g["company"], g["guide"]) for g in guides}
    return {"success": True, "orderGuides": [obj(ORDER_GUIDE_LIST, g) for g in guides],
            "orderguideItems": [obj(ORDER_GUIDE, i) for i in GUIDE_ITEMS if (i["company"], i["guide"]) in names]}


def delta_sync(p):
    """(syncDate to send, whether to send every row). "0" asks for everything; any other date gets
    the rows changed since then, and the data holds no change dates, so nothing."""
    since = to_int(p.get("syncDate"))
    return since, since == 0


def sync_products(p, user):
    since, full = delta_sync(p)
    products = [pr for pr in PRODUCTS if pr["status"] == "A"]
    upcs = [obj(PRODUCT_UPC, {"company": pr["company"], "item": pr["itemNumber"], "uom": pr["uom"], "upc": pr["upc"]})
            for pr in products if pr.get("upc")]
    return {"success": True, "syncDate": since,
            "productMessages": [obj(ITEM_MESSAGE, m) for m in ITEM_MESSAGES],
            "productRestrictions": RESTRICTIONS, "productUPCList": upcs,
            "productList": [product_json(pr) for pr in products] if full else [],
            "done": True, "startTime": now_stamp()}


def sync_inventory(p, user):
    since, full = delta_sync(p)
    return {"success": True, "syncDate": since,
            "locationList": [obj(LOCATION, l) for l in COMPANY["locations"]],
            "inventoryList": [inventory_json(r) for r in INVENTORY_ROWS] if full else [],
            "startTime": now_stamp(), "done": True}


def sync_list_price(p, user):
    """Sent in two parts: the first request gets the first half and done:false, the follow-up
    (firstTime "false") the second half and done:true."""
    rows = [obj(PRICE_LIST, r) for r in PRICES["listPrices"]]
    half = len(rows) // 2
    session = SESSIONS.get(p.get("sessionId", ""), {})
    start = now_stamp()
    if p.get("firstTime", "").strip().lower() != "false":
        since, full = delta_sync(p)
        session["listPriceFull"] = full
        return {"success": True, "syncDate": since, "startTime": start,
                "priceList": rows[:half] if full else [], "done": False}
    since = to_int(p.get("syncDate")) or to_int(start)
    return {"success": True, "syncDate": since, "startTime": start,
            "priceList": rows[half:] if session.get("listPriceFull", True) else [], "done": True}


def sync_promo_price(p, user):
    return {"success": True, "promoPriceList": scoped_price_rows(PRICES["promoPrices"], user, CUST_PRICE)}


def sync_promo_div_price(p, user):
    return {"success": True, "divPromoPriceList": scoped_price_rows(PRICES["promoDivPrices"], user, CUST_DIV_PRICE)}


def sync_cust_price(p, user):
    return {"success": True, "custPriceList": scoped_price_rows(PRICES["custPrices"], user, CUST_PRICE)}


def sync_cust_div_price(p, user):
    return {"success": True, "custDivPriceList": scoped_price_rows(PRICES["custDivPrices"], user, CUST_DIV_PRICE)}


def sync_shopping_list(p, user):
    if p.get("syncType", "") == "ShoppingList" or p.get("itemNumber"):
        return {"success": True, "salesDetailList": sales_lines(
            p.get("company"), user_customers(user), p.get("customerId"), p.get("shiptoId"),
            (p.get("itemNumber") or "").strip().upper())}
    since, full = delta_sync(p)
    return {"success": True, "syncDate": since,
            "salesDetailList": sales_lines(customers=user_customers(user)) if full else [],
            "startTime": now_stamp(), "done": True}


def sync_complete(p, user):
    return {"success": True}


def get_customer_list(p, user):
    rows = []
    for a in visible_accounts(user):
        if matches(p.get("queryString", ""), a["customer"], a["shipto"], a["cname"], a["sname"], a["saddress1"],
                   a["scity"], a["sstate"], a["szip"], a["phone"]):
            rows.append(obj(CUSTOMER, {"company": a["company"], "customer": a["customer"], "shipTo": a["shipto"],
                                       "name": a["sname"], "address1": a["saddress1"], "address2": a["saddress2"],
                                       "address3": a["saddress3"], "city": a["scity"], "state": a["sstate"],
                                       "zip": a["szip"], "phone": a["phone"]}))
    shown, count = page_of(rows, p, 5)
    return {"success": True, "totalCount": count, "totalHits": len(rows), "customerList": shown}


def sync_single_account(p, user):
    allowed = user_customers(user)
    a = find_account(p.get("company", ""), p.get("customer", ""), p.get("shipTo", ""))
    if a is None or (allowed is not None and a["customer"] not in allowed):
        return {"success": True, "accountsList": []}
    return {"success": True, "accountsList": [account_json(a, user)]}


def get_product_list(p, user):
    company, location = p.get("company", ""), p.get("location", "")
    customer, shipto = p.get("customerId", ""), p.get("shiptoId", "")
    acct = price_account(company, customer, shipto, location)
    products = [pr for pr in PRODUCTS if pr["company"] == company and pr["status"] == "A"]
    if p.get("division"):
        products = [pr for pr in products if pr["department"] == p["division"]]
    if p.get("guideNo"):
        seq = {i["item"]: to_int(i["seq"]) for i in GUIDE_ITEMS if i["company"] == company and i["guide"] == p["guideNo"]}
        products = sorted((pr for pr in products if pr["itemNumber"] in seq), key=lambda pr: seq[pr["itemNumber"]])
    if p.get("withInPriorShopping") == "Y":
        bought = {r["item"] for r in sales_lines(company, None, customer, shipto)}
        products = [pr for pr in products if pr["itemNumber"] in bought]
    promo_only = p.get("withInPromotions") == "Y"
    if promo_only:
        promos = promo_items(acct)
        products = [pr for pr in products if pr["itemNumber"] in promos]
    if p.get("inStock") == "Y":
        products = [pr for pr in products if to_float(stock(company, location, pr["itemNumber"]).get("onhand")) > 0]
    query = p.get("queryString", "")
    products = [pr for pr in products if matches(query, pr["itemNumber"], pr["desc1"], pr["desc2"], pr["brand"],
                                                 pr["upc"], pr["manufacturerName"], pr["indexString"])]
    shown, count = page_of(products, p, COMPANY["appPreferences"]["searchResultsLimit"])
    reply = {"success": True, "totalCount": count, "totalHits": len(products)}
    if promo_only:
        reply["withInPromotions"] = "Y"
    reply["productList"] = [line_json(pr, company, location, customer, shipto, 0.0, pr["uom"], "")
                            for pr in shown]
    return reply


def get_product_detail(p, user):
    company, location = p.get("company", ""), p.get("location", "")
    product = find_product(company, p.get("itemNumber"))
    if product is None:
        return {"success": True, "message": "Item %s not found" % p.get("itemNumber", "")}
    inv = stock(company, location, product["itemNumber"])
    cost = {"average": inv.get("cost"), "last": inv.get("lcost"), "other": inv.get("ocost"),
            "standard": inv.get("stdcost"), "market": inv.get("marketCost"), "salesRep": inv.get("salemanCost"),
            "qtyOnPo": inv.get("qtyOnPo")}
    return {"success": True,
            "productDetail": obj(PRODUCT, product, {"location": location, "qtyOnPo": inv.get("qtyOnPo", 0.0)}),
            "productCost": obj(PRODUCT_COST, cost),
            "openPOList": [obj(OPEN_PO, po) for po in OPEN_POS
                           if po["company"] == company and po["item"] == product["itemNumber"]],
            "inventoryList": [inventory_json(r) for r in INVENTORY_ROWS
                              if r["company"] == company and r["item"] == product["itemNumber"]]}


def get_product_pricing(p, user):
    company = p.get("company", "")
    doc_id = p.get("docId", "")
    product = find_product(company, p.get("itemNumber"), by_upc=p.get("validateSku") == "Y")
    if product is None:
        return {"success": True, "docId": doc_id,
                "errorInfo": {"code": "ERR001", "description": "Item %s not found" % p.get("itemNumber", "")}}
    uom = p.get("uom", "").strip() or product["uom"]
    if uom_factor(product, uom) is None:
        return {"success": True, "docId": doc_id,
                "errorInfo": {"code": "ERR002", "description": "Unit %s is not valid for item %s" % (
                    uom, product["itemNumber"])}}
    location = p.get("location", "")
    if not location:
        location = (find_account(company, p.get("customerId", ""), p.get("shiptoId", "")) or {}).get("location", "")
    return {"success": True, "productInfo": line_json(
        product, company, location, p.get("customerId", ""), p.get("shiptoId", ""), to_float(p.get("quantity")),
        uom, doc_id)}


def sync_order_header(p, user):
    h = parse_json(p.get("orderHeaderData"), {})
    if not h:
        return {"success": True, "headerList": obj(CART_HEADER, {})}
    company = h.get("company") or p.get("company", "")
    status = h.get("status", "")
    key = (company, h.get("customer", ""), h.get("shipto", ""), h.get("userId", ""))
    cart = cart_for(h.get("s2kReferenceId", ""), *key)
    if status == "NEW" and cart is not None and cart["header"]["s2kReferenceId"] != h.get("s2kReferenceId"):
        del CARTS[cart["header"]["s2kReferenceId"]]
        cart = None
    if cart is None:
        cart = new_cart(dict(h, company=company))
    ref = cart["header"]["s2kReferenceId"]
    cart["header"] = obj(CART_HEADER, cart["header"], h, {"company": company, "s2kReferenceId": ref, "status": ""})
    if status == "RESET":
        cart["lines"] = []
    return {"success": True, "headerList": obj(CART_HEADER, cart["header"], {"totalLines": len(cart["lines"])})}


def sync_order_detail(p, user):
    detail_list = []
    for ln in parse_json(p.get("orderDetailData"), []):
        company = ln.get("company") or p.get("company", "")
        cart = cart_for(ln.get("s2kReferenceId", ""), company, ln.get("customer", ""), ln.get("shipto", ""),
                        ln.get("userId", ""))
        if cart is None:
            cart = new_cart({"company": company, "customer": ln.get("customer"), "shipto": ln.get("shipto"),
                             "userId": ln.get("userId"), "location": ln.get("location"), "cartId": ln.get("cartId")})
        line_no = to_int(ln.get("lineNo"))
        existing = next((l for l in cart["lines"] if (line_no and l["lineNo"] == line_no)
                         or (not line_no and ln.get("docid") and l["docid"] == ln.get("docid"))), None)
        if ln.get("status") in ("RESET", "D") or to_float(ln.get("orderQuantity")) <= 0:
            if existing:
                cart["lines"].remove(existing)
                line_no = existing["lineNo"]
        else:
            if existing is None:
                line_no = max([l["lineNo"] for l in cart["lines"]] + [0]) + 1
                existing = {}
                cart["lines"].append(existing)
            line_no = line_no or existing.get("lineNo")
            existing.update(obj(CART_DETAIL, ln, {"lineNo": line_no, "company": company,
                                                  "s2kReferenceId": cart["header"]["s2kReferenceId"]}))
        detail_list.append({"company": company, "customer": ln.get("customer", ""), "shipto": ln.get("shipto", ""),
                            "itemNumber": ln.get("itemNumber", ""), "uom": ln.get("uom", ""),
                            "docid": ln.get("docid", ""), "lineNo": str(line_no), "syncId": ln.get("syncId", ""),
                            "status": ln.get("status", "")})
    return {"success": True, "detailList": detail_list}


def get_shipping_options(p, user):
    dates, d = [], TODAY
    while len(dates) < 5:
        d += datetime.timedelta(days=1)
        if d.weekday() < 5:
            dates.append(ymd(d))
    return {"success": True, "shipViaMethods": [obj(SHIP_VIA, s) for s in COMPANY["shipVias"]],
            "deliveryDates": dates}


def cart_reprice(p, user):
    company, customer, shipto = p.get("company", ""), p.get("customer", ""), p.get("shipto", "")
    cart = cart_for(p.get("s2kReferenceId", ""), company, customer, shipto, user["userId"] if user else "")
    if cart is None:
        return {"success": True, "errorCode": "ERR001", "message": "Shopping cart not found, please try again."}
    acct = price_account(company, customer, shipto, cart["header"].get("location", ""))
    discount = cart["header"].get("discountPct") or to_float(acct.get("ordDiscount"))
    rate = sum(to_float(acct.get(k)) for k in ("stateTaxPercent", "countyTaxPercent", "loc1taxPercent",
                                                "loc2taxPercent"))
    tax, out = 0.0, []
    for ln in cart["lines"]:
        product = find_product(company, ln["itemNumber"])
        if product is None:
            continue
        if not ln["overridePriceFlag"]:
            pr = price_item(acct, product, ln["uom"] or product["uom"], to_float(ln["orderQuantity"]))
            ln.update({"price": pr["price"], "unitPrice": pr["linePrice"], "discount": pr["lineDiscount"],
                       "priceCode": pr["priceCode"], "priceSource": pr["priceSource"]})
        ln["taxable"] = product["taxable"]
        price = ln["overridePrice"] if ln["overridePriceFlag"] else ln["price"]
        ship = to_float(ln["shipQuantity"]) if ln["shipQuantity"] != "" else to_float(ln["orderQuantity"])
        if product["taxable"] == "Y":
            tax += price * ship * (1 - discount) * rate
        out.append(obj(CART_DETAIL, ln))
    return {"success": True, "taxAmount": "%.2f" % money(tax), "orderDetailList": out, "errorCode": "", "message": "",
            "giftList": []}


def return_reprice(p, user):
    data = parse_json(p.get("orderData"), [])
    if isinstance(data, dict):
        data = [data]
    lines = []
    for entry in data:
        lines += entry.get("orderDetailList", []) if isinstance(entry, dict) and "orderDetailList" in entry else [entry]
    company, customer, shipto = p.get("company", ""), p.get("customerId", ""), p.get("shiptoId", "")
    acct = price_account(company, customer, shipto, p.get("location", ""))
    out = []
    for ln in lines:
        product = find_product(company, ln.get("itemNumber"))
        if product is not None:
            qty = to_float(ln.get("quantity", ln.get("orderQuantity")))
            pr = price_item(acct, product, ln.get("uom") or product["uom"], qty)
            ln = dict(ln, price=pr["price"], linePrice=pr["linePrice"], lineDiscount=pr["lineDiscount"],
                      unitPrice=pr["price"], priceCode=pr["priceCode"], priceSource=pr["priceSource"])
        out.append(ln)
    return {"success": True, "taxAmount": "0.00", "orderDetailList": out, "errorCode": "", "message": ""}


def sync_orders(p, user):
    headers = []
    for order in parse_json(p.get("orderData"), []):
        h = order.get("orderHeader") or {}
        company, cart_id = h.get("company", ""), h.get("cartId", "")
        number = SYNCED_ORDERS.get((company, cart_id))
        if number is None:
            number = (h.get("s2kOrderNo") or "").strip() or next_number("order")
            SYNCED_ORDERS[(company, cart_id)] = number
            lines = [{"itemNumber": l.get("itemNumber", ""), "desc1": l.get("desc1", ""), "desc2": l.get("desc2", ""),
                      "uom": l.get("uom", ""), "qtyOrdered": to_float(l.get("quantity")),
                      "qtyShip": to_float(l.get("shipQuantity")), "qtyBo": to_float(l.get("boQuantity")),
                      "price": to_float(l.get("overridePrice") if l.get("overridePriceFlag") else l.get("price")),
                      "linePrice": to_float(l.get("linePrice")), "discount": to_float(l.get("lineDiscount"))}
                     for l in order.get("orderDetailList") or [] if to_float(l.get("quantity")) > 0]
            ORDERS.append({
                "company": company, "customer": h.get("customer", ""), "shipto": h.get("shipto", ""),
                "orderNo": to_int(number), "backOrderCode": 0, "type": h.get("orderType") or "O", "status": "O",
                "statusDescription": "Open", "orderDate": ymd(TODAY), "pickDate": "", "shipDate": "",
                "reqShipDate": h.get("requestedShipDate", ""), "invoiceNo": 0, "invoiceDate": "",
                "poNumber": h.get("poNumber", ""), "shipVia": h.get("shipVia", ""), "terms": h.get("terms", ""),
                "freight": to_float(h.get("freight")), "handlingCharge": to_float(h.get("handCharges")),
                "miscCharge": to_float(h.get("miscCharges")), "tax": to_float(h.get("tax")),
                "discount": to_float(h.get("discount")), "discountPct": to_float(h.get("discountPct")),
                "materialTotal": to_float(h.get("subTotal")), "orderTotal": to_float(h.get("orderTotal")),
                "specialInstruction": h.get("specialNote", ""), "comment1": h.get("comment1", ""),
                "comment2": h.get("comment2", ""), "signature": h.get("signature", ""),
                "shiptoName": h.get("shiptoName", ""), "shiptoAddress1": h.get("shiptoAddress1", ""),
                "shiptoAddress2": h.get("shiptoAddress2", ""), "shiptoAddress3": h.get("shiptoAddress3", ""),
                "shiptoCity": h.get("shiptoCity", ""), "shiptoState": h.get("shiptoState", ""),
                "shiptoZip": h.get("shiptoZip", ""), "shiptoCountry": h.get("shiptoCountry", ""),
                "cartId": cart_id, "userId": h.get("userId", ""), "trackingInfo": [], "lines": lines,
                "deposits": order.get("depositList") or []})
            CARTS.pop(h.get("s2kReferenceId", ""), None)
        headers.append(dict(h, company=company, cartId=cart_id, s2kOrderNo=number))
    return {"success": True, "headerList": headers}


def get_next_customer_order(p, user):
    return {"success": True, "nextOrder": next_number("order")}


def get_open_shopping_carts(p, user):
    carts = [c for c in CARTS.values() if c["lines"] and (user is None or c["header"]["userId"] == user["userId"])]
    return {"success": True, "openCartList": [open_cart_json(c) for c in carts]}


def get_order_details(p, user):
    o = find_order(p.get("company", ""), to_int(p.get("orderNo")), to_int(p.get("backOrderCode")),
                   p.get("customerId", ""))
    if o is None:
        return {"success": True, "message": "Order %s not found" % p.get("orderNo", "")}
    if p.get("statusOnly", "").lower() == "true":
        return {"success": True, "orderSummary": order_summary(o)}
    return {"success": True, "order": order_json(o)}


def get_orders(p, user):
    company, customer, shipto = p.get("company", ""), p.get("customerId", ""), p.get("shiptoId", "")
    for_returns = p.get("forReturns", "").upper() in ("Y", "TRUE")
    rows = [order_row_json(o) for o in ORDERS if o["company"] == company and o["customer"] == customer
            and (not shipto or o["shipto"] == shipto)
            and (not for_returns or (o["type"] == "O" and o.get("invoiceNo")))
            and matches(p.get("queryString", ""), o["orderNo"], o["poNumber"], o["statusDescription"],
                        o.get("invoiceNo") or "")]
    rows.sort(key=lambda r: (r["orderDate"], r["orderNo"]), reverse=True)
    return {"success": True, "company": company, "customerId": customer, "shiptoId": shipto, "orderList": rows}


def open_ar_json(inv):
    due = money(inv["invAmt"] - inv["paidAmt"])
    return obj(OPEN_AR, inv, {"dueAmount": due, "currentAmount": due, "ageCode": age_code(inv),
                              "invDateLong": long_date(inv["invDate"]), "dueDateLong": long_date(inv["dueDate"])})


def sync_ar_history(p, user):
    company, customer = p.get("company", ""), p.get("customerId", "")
    rows = sorted((i for i in INVOICES if i["company"] == company and i["customer"] == customer),
                  key=lambda i: i["invDate"], reverse=True)
    due = money(sum(i["invAmt"] - i["paidAmt"] for i in rows))
    return {"success": True, "openARInfo": obj(OPEN_AR, {"company": company, "customer": customer, "dueAmount": due}),
            "ARHistoryList": [obj(AR_HISTORY, i) for i in rows]}


def sync_ar_payment_history(p, user):
    company, customer = p.get("company", ""), p.get("customerId", "")
    rows = sorted((h for h in PAYMENT_HISTORY if h["company"] == company and h["customer"] == customer),
                  key=lambda h: h["checkDate"], reverse=True)
    return {"success": True, "paymentHistoryList": [
        obj(AR_PAYMENT, h, {"detaiList": [obj(AR_PAYMENT_DETAIL, d) for d in h["detaiList"]]}) for h in rows]}


def sync_open_ar(p, user):
    invoices = sorted(open_invoices(p.get("company", ""), p.get("customerId", "")), key=lambda i: i["invDate"])
    return {"success": True, "openARList": [open_ar_json(i) for i in invoices]}


def get_payment_types(p, user):
    return {"success": True, "paymentTypes": [obj(PAYMENT_TYPE, t) for t in COMPANY["paymentTypes"]]}


def credit_card_authorization(p, user):
    if not luhn_ok(p.get("cardNumber")):
        return {"success": False, "message": "Card declined: the card number is not valid."}
    return {"success": True, "cartId": p.get("cartId", ""), "amount": p.get("amount", "")}


def sync_payments(p, user):
    payments = parse_json(p.get("paymentData"), [])
    for pay in payments:
        company, customer, batch = pay.get("company", ""), pay.get("customer", ""), pay.get("batchId", "")
        if (company, customer, batch) in SYNCED_PAYMENTS:
            continue
        SYNCED_PAYMENTS.add((company, customer, batch))
        detail = pay.get("openARList") or parse_json(pay.get("detailInformation"), [])
        check = (pay.get("checkNumber") or "").strip() or batch
        paid = []
        for d in detail:
            amount = to_float(d.get("currentAmount"))
            for inv in INVOICES:
                if (inv["company"], inv["customer"], inv["inv"]) == (company, customer, d.get("inv")) and amount:
                    inv["paidAmt"] = money(inv["paidAmt"] + amount)
                    inv["payDate"] = ymd(TODAY)
                    paid.append({"invoice": inv["inv"], "invDate": inv["invDate"], "checkAmount": "%.2f" % amount,
                                 "reference": check})
        PAYMENT_HISTORY.append({"company": company, "customer": customer, "check": check, "checkDate": ymd(TODAY),
                                "checkAmount": "%.2f" % to_float(pay.get("paymentTotal")),
                                "detaiList": paid or [{"invoice": "", "invDate": ymd(TODAY), "reference": check,
                                                       "checkAmount": "%.2f" % to_float(pay.get("paymentTotal"))}]})
    return {"success": True, "paymentList": payments}


def update_account_notes(p, user):
    notes_list = []
    for n in parse_json(p.get("accountNotes"), []):
        stamp = datetime.datetime.now()
        note = obj(NOTE, n, {"notesId": next_number("note"), "status": "S",
                             "date": n.get("date") or ymd(TODAY), "time": n.get("time") or stamp.strftime("%H%M%S"),
                             "user": n.get("user") or (user["userId"] if user else ""),
                             "recordType": n.get("recordType") or "N"})
        NOTES.append(dict(note, rowId=""))
        notes_list.append(dict(note, status="P"))
    return {"success": True, "notesList": notes_list}


def sync_account_notes(p, user):
    since = to_int(p.get("syncDate"))
    customer = p.get("customerId", "")
    allowed = user_customers(user)
    rows = [obj(NOTE, n, {"status": "S"}) for n in NOTES if n["customer"] == customer
            and (allowed is None or customer in allowed) and to_int(n["notesId"]) > since]
    # the app shows this startTime as "Updated: ..." and compares it in this display form
    start = datetime.datetime.now().strftime("%a, %b %-d, %Y %I:%M %p")
    return {"success": True, "syncDate": since, "accountNotesList": rows, "startTime": start}


def sync_activities(p, user):
    company, access, seq = p.get("company", ""), p.get("access", ""), p.get("contactSeq", "")
    rows = [obj(ACTIVITY, a) for a in ACTIVITIES if a["company"] == company and a["access"] == access
            and (not seq or a["contactSeq"] == seq)]
    rows.sort(key=lambda a: (a["eventDate"], a["eventTime"]), reverse=True)
    return {"success": True, "myActivityList": rows}


ENTRY_TYPES = {"T": "Task", "E": "Event", "A": "Alert", "C": "Call"}
PRIORITIES = {"3": "Low", "2": "Normal", "1": "High"}
RELATED_TO = {"A": "Account", "O": "Opportunity", "C": "Contact", "Case": "Case", "*": "N/A"}


def maintain_account_activity(p, user):
    posted = parse_json(p.get("activity"), {})
    for a in posted if isinstance(posted, list) else [posted]:
        if not a:
            continue
        description = a.get("description")
        ACTIVITIES.append(obj(ACTIVITY, a, {
            "company": str(a.get("company", "")),
            "access": a.get("access") or a.get("accessId") or a.get("accessKey") or "",
            "entryTypeDesc": a.get("entryTypeDesc") or ENTRY_TYPES.get(a.get("entryType", ""), ""),
            "priorityDesc": a.get("priorityDesc") or PRIORITIES.get(str(a.get("priority", "")), ""),
            "relatedToDesc": a.get("relatedToDesc") or RELATED_TO.get(a.get("relatedTo", ""), ""),
            "eventDate": a.get("eventDate") or ymd(TODAY), "eventEndDate": a.get("eventEndDate") or "0",
            "eventTime": a.get("eventTime") or datetime.datetime.now().strftime("%H%M"),
            "privateNote": a.get("privateNote") or "N",
            "enteredByName": a.get("enteredByName") or (user["name"] if user else ""),
            "description": description if isinstance(description, dict) else {"notes": description or ""}}))
    return {"success": True, "message": ""}


def contact_json(c):
    keys = {"company": c["company"], "access": c["access"], "contactSeq": c["contactSeq"]}
    return obj(CONTACT, c, {"status": "P",
                            "addressList": [obj(CONTACT_ADDRESS, a, keys) for a in c.get("addressList") or []],
                            "applicationList": [obj(CONTACT_APP, a, keys) for a in c.get("applicationList") or []]})


def sync_contacts(p, user):
    company, access = p.get("company", ""), p.get("accessId", "")
    for c in parse_json(p.get("contacts"), []):
        c = dict(c, company=c.get("company") or company, access=c.get("access") or access)
        same = [x for x in CONTACTS if x["company"] == c["company"] and x["access"] == c["access"]]
        if c.get("contactSeq"):
            CONTACTS[:] = [x for x in CONTACTS if not (x in same and x["contactSeq"] == c["contactSeq"])]
        else:
            c["contactSeq"] = str(max([to_int(x["contactSeq"]) for x in same] + [0]) + 1)
        CONTACTS.append(c)
    return {"success": True, "company": company, "accessId": access,
            "contactList": [contact_json(c) for c in CONTACTS if c["company"] == company and c["access"] == access]}


def get_employee_list(p, user):
    rows = [obj(EMPLOYEE, e) for e in EMPLOYEES
            if matches(p.get("queryString", ""), e["employee"], e["name"], e["email"], e["phone"])]
    return {"success": True, "employeeList": rows, "totalCount": len(rows), "totalHits": len(rows)}


def update_account_info(p, user):
    if user is None:
        return {"code": "ERR02", "message": "Your session has expired, please sign in again."}
    # The e-mail-only form sends no passwords; a new password needs the current one.
    if p.get("newPassword") and p.get("oldPassword", "") != user["password"]:
        return {"code": "ERR01", "message": "The current password is not correct."}
    if p.get("newPassword"):
        user["password"] = p["newPassword"]
    if p.get("email"):
        user["email"] = p["email"]
    return {"code": "OK", "message": "Your account information has been updated."}


def reset_password(p, user):
    email = p.get("email", "").strip()
    now = datetime.datetime.now(datetime.timezone.utc).date()
    keys = {hashlib.sha512((email + "SECURITY_SALT_PLACEHOLDER" + ymd(d)).encode()).hexdigest()
            for d in (now, now - datetime.timedelta(days=1))}
    if p.get("securityKey", "") not in keys:
        return {"success": False, "message": "The request could not be verified, please try again."}
    if not any(u["email"].lower() == email.lower() for u in USERS):
        return {"success": False, "message": "No user is registered with %s." % email}
    return {"success": True, "message": "Password reset instructions have been sent to %s." % email}


def profile_registration_create(p, user):
    company, account = p.get("company", ""), p.get("account", "").strip()
    if find_user(p.get("userId")):
        return {"success": False, "message": "A user with this e-mail address already exists."}
    if find_account(company, account) is None:
        return {"success": False, "message": "Account %s was not found." % account}
    if not any(i["company"] == company and i["customer"] == account and i["inv"] == p.get("invoiceNo", "").strip()
               and abs(i["invAmt"] - to_float(p.get("invoiceTotal"))) < 0.005 for i in INVOICES):
        return {"success": False, "message": "The invoice number and total do not match our records."}
    USERS.append({"userId": p.get("userId", "").strip(), "password": p.get("password", ""), "userType": "C",
                  "name": p.get("userName", ""), "email": p.get("email", ""), "linkedReps": [], "customers": [account],
                  "authorizedToArInq": True, "displayInventory": "Y", "dftAccount": account,
                  "lastEntity": {"company": company, "account": account, "shipTo": find_account(company, account)["shipto"]},
                  "allowPasswordUpdate": True, "changeAccounts": True})
    return {"success": True, "message": ""}


def profile_registration(p, user):
    if "accountName" in p:
        REGISTRATIONS.append({k: v for k, v in p.items() if k != "password"})
        return {"success": True, "message": ""}
    found = find_user(p.get("userId"))
    return {"success": found is not None, "message": "" if found else "User %s was not found." % p.get("userId", "")}


def send_s2k_email(p, user):
    if find_order(p.get("company", ""), to_int(p.get("order")), to_int(p.get("backOrder")), p.get("customerId", "")) is None:
        return {"success": False, "message": "Order %s not found" % p.get("order", "")}
    EMAILS.append({k: v for k, v in p.items() if k != "sessionId"})
    return {"success": True}


HANDLERS = {
    "Login": login, "CheckAppVersion": check_app_version, "CheckAppPreferences": check_app_preferences,
    "GetMasterData": get_master_data, "SyncAccounts": sync_accounts, "SyncDepartments": sync_departments,
    "SyncOrderGuide": sync_order_guide, "SyncProducts": sync_products, "SyncInventory": sync_inventory,
    "SyncListPrice": sync_list_price, "SyncPromoPrice": sync_promo_price, "SyncPromoDivPrice": sync_promo_div_price,
    "SyncCustPrice": sync_cust_price, "SyncCustDivPrice": sync_cust_div_price, "SyncShoppingList": sync_shopping_list,
    "SyncComplete": sync_complete, "GetCustomerList": get_customer_list, "SyncSingleAccount": sync_single_account,
    "GetProductList": get_product_list, "GetProductDetail": get_product_detail,
    "GetProductPricing": get_product_pricing, "SyncOrderHeader": sync_order_header,
    "SyncOrderDetail": sync_order_detail, "GetShippingOptions": get_shipping_options, "CartReprice": cart_reprice,
    "ReturnReprice": return_reprice, "SyncOrders": sync_orders, "GetNextCustomerOrder": get_next_customer_order,
    "GetOpenShoppingCarts": get_open_shopping_carts, "GetOrderDetails": get_order_details, "GetOrders": get_orders,
    "SyncARHistory": sync_ar_history, "SyncARPaymentHistory": sync_ar_payment_history, "SyncOpenAR": sync_open_ar,
    "GetPaymentTypes": get_payment_types, "CreditCardAuthorization": credit_card_authorization,
    "SyncPayments": sync_payments, "UpdateAccountNotes": update_account_notes,
    "SyncAccountNotes": sync_account_notes, "SyncActivities": sync_activities,
    "MaintainAccountActivity": maintain_account_activity, "SyncContacts": sync_contacts,
    "GetEmployeeList": get_employee_list, "UpdateAccountInfo": update_account_info, "ResetPassword": reset_password,
    "ProfileRegistrationCreate": profile_registration_create, "ProfileRegistration": profile_registration,
    "sendS2kEmail": send_s2k_email,
}
HANDLERS_BY_NAME = {k.lower(): v for k, v in HANDLERS.items()}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        parts = urllib.parse.urlsplit(self.path)
        params = {k: v[0] for k, v in urllib.parse.parse_qs(parts.query, keep_blank_values=True).items()}
        if body:
            form = urllib.parse.parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
            params.update({k: v[0] for k, v in form.items()})
        request_type = parts.path.strip("/").split("/")[-1]
        handler = HANDLERS_BY_NAME.get(request_type.lower())
        status = 200
        with LOCK:
            try:
                if handler is None:
                    reply = {"success": False, "message": "Unknown request type %s" % request_type}
                else:
                    reply = handler(params, session_user(params))
            except Exception as e:  # a fault of this stand-in: the app sees an HTTP error
                traceback.print_exc()
                status, reply = 500, {"success": False, "message": repr(e)}
        data = json.dumps(reply, separators=(",", ":")).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        sys.stderr.write("%s %s %s\n" % (self.command, request_type, "ok" if reply.get("success", True) else "fail"))

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(self.rfile.read(length) if length else b"")

    def do_GET(self):
        self.answer(b"")

    def log_message(self, fmt, *args):
        pass


def main():
    port = int(os.environ.get("ERP_PORT", "18080"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    sys.stderr.write("ERP stand-in listening on http://127.0.0.1:%d\n" % port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
