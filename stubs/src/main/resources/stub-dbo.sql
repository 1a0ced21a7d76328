-- Stand-in tables of the Kingdee middle-layer database (schema dbo), created by stubs.db.AsaStubDriver.
create table ICStockBill_2 (
	FInterID int not null primary key,
	FDate datetime,
	FBillNo varchar(255),
	ShiFoTongBu varchar(1),
	BeiZhu nvarchar(255),
	FExplanation nvarchar(255),
	FSuppler varchar(255),
	TongBuBeiZhu nvarchar(4000)
);

create table ICStockBillEntry_2 (
	FInterID int not null,
	FEntryID int not null,
	FItemID varchar(255),
	FAuxQty decimal(28,10),
	BeiZhu nvarchar(255),
	FAuxTaxPrice decimal(28,10),
	primary key (FInterID, FEntryID)
);
