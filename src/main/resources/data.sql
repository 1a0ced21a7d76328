-- 基础数据：管理员用户、其人员记录及系统管理员组成员
insert into ts_usr (c_id, c_pwd, c_nam, c_stf_id) values ('admin', 'admin', '管理员', '0001');
insert into ta_stfcod (c_stfnum, c_stfnam, c_act) values ('0001', '管理员', 'admin');
insert into ts_prmgrpdtl (c_grp_id, c_typ, c_usr_id) values ('systemadmin', 'U', 'admin');

-- 商品：商品资料 A0309_Set 的下拉列（导入时列值按代码表转换）及其代码表
insert into ts_modcolprp (c_modnum, c_colid, c_lbl, c_ord, c_qryord, c_openflg, c_dsplbl, c_inputtyp, c_tabnam, c_colnam, c_cdslst_id) values ('A0309_Set', 'othunt', '单位', 1, 1, 'Y', 'Y', 'S', 'tba_goocod', 'c_othunt', '3091');
insert into ts_modcolprp (c_modnum, c_colid, c_lbl, c_ord, c_qryord, c_openflg, c_dsplbl, c_inputtyp, c_tabnam, c_colnam, c_cdslst_id) values ('A0309_Set', 'ex11', '重量单位', 2, 2, 'Y', 'Y', 'S', 'tba_goocod', 'c_ex11', '3092');
insert into ts_cdsdtl (c_cdslst_id, c_cod, c_nam, c_order) values ('3091', '01', 'PCS', '1');
insert into ts_cdsdtl (c_cdslst_id, c_cod, c_nam, c_order) values ('3091', '02', 'SETS', '2');
insert into ts_cdsdtl (c_cdslst_id, c_cod, c_nam, c_order) values ('3091', '03', 'CTNS', '3');
insert into ts_cdsdtl (c_cdslst_id, c_cod, c_nam, c_order) values ('3092', '01', 'KGS', '1');
insert into ts_cdsdtl (c_cdslst_id, c_cod, c_nam, c_order) values ('3092', '02', 'LBS', '2');

-- 出货：模块 T0135_Set（出货表头：主信息、T 运输信息、O 其他信息）与 T0135_edit（出货明细）的列属性
insert into ts_modcolprp (c_modnum, c_colid, c_lbl, c_ord, c_qryord, c_openflg, c_dsplbl, c_mainflg, c_tabnam, c_colnam) values
('T0135_Set', 'shipmentnum', '发票号', 1, 1, 'Y', 'Y', null, 'tbt_shipmenth', 'c_shipmentnum'),
('T0135_Set', 'contractnum', '外销合同号', 2, 2, 'Y', 'Y', null, 'tbt_shipmenth', 'c_contractnum'),
('T0135_Set', 'gesnam', '客户名称', 3, 3, 'Y', 'Y', null, 'tbt_shipmenth', 'c_gesnam'),
('T0135_Set', 'exportdate', '出口日期', 4, 4, 'Y', 'Y', null, 'tbt_shipmenth', 'c_exportdate'),
('T0135_Set', 'priceterms', '价格条款', 5, 5, 'Y', 'Y', null, 'tbt_shipmenth', 'c_priceterms'),
('T0135_Set', 'cursys', '币种', 6, 6, 'Y', 'Y', null, 'tbt_shipmenth', 'c_cursys'),
('T0135_Set', 'status', '状态', 7, 7, 'Y', 'Y', null, 'tbt_shipmenth', 'c_status'),
('T0135_Set', 'shipport', '起运港', 20, 20, 'Y', 'Y', 'T', 'tbt_shipmenth', 'c_shipport'),
('T0135_Set', 'destport', '目的港', 21, 21, 'Y', 'Y', 'T', 'tbt_shipmenth', 'c_destport'),
('T0135_Set', 'forwarder', '货代', 22, 22, 'Y', 'Y', 'T', 'tbt_shipmenth', 'c_forwarder'),
('T0135_Set', 'loosedate', '实际开船日', 23, 23, 'Y', 'Y', 'T', 'tbt_shipmenth', 'c_loosedate'),
('T0135_Set', 'billoflad', '提单号', 24, 24, 'Y', 'Y', 'T', 'tbt_shipmenth', 'c_billoflad'),
('T0135_Set', 'containernum', '集装箱号', 25, 25, 'Y', 'Y', 'T', 'tbt_shipmenth', 'c_containernum'),
('T0135_Set', 'mark', '唛头', 40, 40, 'Y', 'Y', 'O', 'tbt_shipmenth', 'c_mark'),
('T0135_Set', 'remark', '备注', 41, 41, 'Y', 'Y', 'O', 'tbt_shipmenth', 'c_remark'),
('T0135_edit', 'orderid', '序号', 1, 1, 'Y', 'Y', null, 'tbt_shipmentd', 'c_orderid'),
('T0135_edit', 'contractnum', '外销合同号', 2, 2, 'Y', 'Y', null, 'tbt_shipmentd', 'c_contractnum'),
('T0135_edit', 'goonum', '商品编号', 3, 3, 'Y', 'Y', null, 'tbt_shipmentd', 'c_goonum'),
('T0135_edit', 'gooname', '品名', 4, 4, 'Y', 'Y', null, 'tbt_shipmentd', 'c_gooname'),
('T0135_edit', 'standard', '规格', 5, 5, 'Y', 'Y', null, 'tbt_shipmentd', 'c_standard'),
('T0135_edit', 'unit', '单位', 6, 6, 'Y', 'Y', null, 'tbt_shipmentd', 'c_unit'),
('T0135_edit', 'qty', '数量', 7, 7, 'Y', 'Y', null, 'tbt_shipmentd', 'c_qty'),
('T0135_edit', 'price', '单价', 8, 8, 'Y', 'Y', null, 'tbt_shipmentd', 'c_price'),
('T0135_edit', 'amt', '金额', 9, 9, 'Y', 'Y', null, 'tbt_shipmentd', 'c_amt'),
('T0135_edit', 'shipdate', '出货日期', 10, 10, 'Y', 'Y', null, 'tbt_shipmentd', 'c_shipdate');

-- 外销合同：模块 T0105_Set（合同表头）、T0105_edit（合同明细）、T0105_fees（附加费用，列在 tbt_salecontracth 与 tbt_shipmenth 中都有）、T0105_edit_songoo（配件）的列属性
insert into ts_modcolprp (c_modnum, c_colid, c_lbl, c_ord, c_qryord, c_openflg, c_dsplbl, c_tabnam, c_colnam) values
('T0105_Set', 'contractnum', '合同号', 1, 1, 'Y', 'Y', 'tbt_salecontracth', 'c_contractnum'),
('T0105_Set', 'gesnum', '客户编号', 2, 2, 'Y', 'Y', 'tbt_salecontracth', 'c_gesnum'),
('T0105_Set', 'gesnam', '客户名称', 3, 3, 'Y', 'Y', 'tbt_salecontracth', 'c_gesnam'),
('T0105_Set', 'subdate', '签约日期', 4, 4, 'Y', 'Y', 'tbt_salecontracth', 'c_subdate'),
('T0105_Set', 'stfnam', '业务员', 5, 5, 'Y', 'Y', 'tbt_salecontracth', 'c_stfnam'),
('T0105_Set', 'compnum', '出口公司', 6, 6, 'Y', 'Y', 'tbt_salecontracth', 'c_compnum'),
('T0105_Set', 'cursys', '币种', 7, 7, 'Y', 'Y', 'tbt_salecontracth', 'c_cursys'),
('T0105_Set', 'exrate', '汇率', 8, 8, 'Y', 'Y', 'tbt_salecontracth', 'c_exrate'),
('T0105_Set', 'amt', '合同金额', 9, 9, 'Y', 'Y', 'tbt_salecontracth', 'c_amt'),
('T0105_Set', 'shipdate', '交货日期', 10, 10, 'Y', 'Y', 'tbt_salecontracth', 'c_shipdate'),
('T0105_Set', 'status', '状态', 11, 11, 'Y', 'Y', 'tbt_salecontracth', 'c_status'),
('T0105_Set', 'goodssupply', 'SAP订单号', 12, 12, 'Y', 'Y', 'tbt_salecontracth', 'c_goodssupply'),
('T0105_edit', 'orderid', '序号', 1, 1, 'Y', 'Y', 'tbt_salecontractd', 'c_orderid'),
('T0105_edit', 'goonum', '商品编号', 2, 2, 'Y', 'Y', 'tbt_salecontractd', 'c_goonum'),
('T0105_edit', 'splgoonum', '供应商货号', 3, 3, 'Y', 'Y', 'tbt_salecontractd', 'c_splgoonum'),
('T0105_edit', 'gooname', '品名', 4, 4, 'Y', 'Y', 'tbt_salecontractd', 'c_gooname'),
('T0105_edit', 'qty', '数量', 5, 5, 'Y', 'Y', 'tbt_salecontractd', 'c_qty'),
('T0105_edit', 'otherqty', '计价数量', 6, 6, 'Y', 'Y', 'tbt_salecontractd', 'c_otherqty'),
('T0105_edit', 'otherprice', '单价', 7, 7, 'Y', 'Y', 'tbt_salecontractd', 'c_otherprice'),
('T0105_edit', 'amt', '金额', 8, 8, 'Y', 'Y', 'tbt_salecontractd', 'c_amt'),
('T0105_edit', 'ex73', 'SAP行号', 9, 9, 'Y', 'Y', 'tbt_salecontractd', 'c_ex73'),
('T0105_edit', 'ex79', '出运备注', 10, 10, 'Y', 'Y', 'tbt_salecontractd', 'c_ex79'),
('T0105_fees', 'shipfee', '运费', 1, 1, 'Y', 'Y', 'tbt_salecontracth', 'c_shipfee'),
('T0105_fees', 'insurefee', '保险费', 2, 2, 'Y', 'Y', 'tbt_salecontracth', 'c_insurefee'),
('T0105_fees', 'otherfee', '其他费用', 3, 3, 'Y', 'Y', 'tbt_salecontracth', 'c_otherfee'),
('T0105_edit_songoo', 'orderid', '序号', 1, 1, 'Y', 'Y', 'tbt_salecontractd_songoo', 'c_orderid'),
('T0105_edit_songoo', 'goonum', '商品编号', 2, 2, 'Y', 'Y', 'tbt_salecontractd_songoo', 'c_goonum'),
('T0105_edit_songoo', 'gooname', '品名', 3, 3, 'Y', 'Y', 'tbt_salecontractd_songoo', 'c_gooname'),
('T0105_edit_songoo', 'qty', '数量', 4, 4, 'Y', 'Y', 'tbt_salecontractd_songoo', 'c_qty');

-- 客户：客户资料 A0312_Set 的下拉列（导入时列值按代码表转换）及其代码表，0057 为经营产品
insert into ts_modcolprp (c_modnum, c_colid, c_lbl, c_ord, c_qryord, c_openflg, c_dsplbl, c_inputtyp, c_tabnam, c_colnam, c_cdslst_id) values
('A0312_Set', 'gestyp', '客户类型', 1, 1, 'Y', 'Y', 'S', 'tba_gescod', 'c_gestyp', '3121'),
('A0312_Set', 'geslev', '客户等级', 2, 2, 'Y', 'Y', 'S', 'tba_gescod', 'c_geslev', '3122'),
('A0312_Set', 'gessrc', '客户来源', 3, 3, 'Y', 'Y', 'S', 'tba_gescod', 'c_gessrc', '3123');
insert into ts_cdsdtl (c_cdslst_id, c_cod, c_nam, c_order) values
('3121', '01', '终端客户', '1'),
('3121', '02', '贸易商', '2'),
('3122', '01', 'A级', '1'),
('3122', '02', 'B级', '2'),
('3122', '03', 'C级', '3'),
('3123', '01', '展会', '1'),
('3123', '02', '网站', '2'),
('3123', '03', '客户介绍', '3'),
('0057', '01', '服装', '1'),
('0057', '02', '鞋帽', '2'),
('0057', '03', '家居用品', '3');
