-- 基础数据：管理员用户、其人员记录及系统管理员组成员
insert into ts_usr (c_id, c_pwd, c_nam, c_stf_id) values ('admin', 'admin', '管理员', '0001');
insert into ta_stfcod (c_stfnum, c_stfnam, c_act) values ('0001', '管理员', 'admin');
insert into ts_prmgrpdtl (c_grp_id, c_typ, c_usr_id) values ('systemadmin', 'U', 'admin');
