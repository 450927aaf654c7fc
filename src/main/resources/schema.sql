-- Tables of OutputDBMySQL (created if absent). A run's rows share its number: results holds
-- every exported map entry, events the objects' events (creation, destruction, collisions),
-- cubic_receptor the rows of the receptor-cube output (cubes, platelets, macrophages), and
-- nano_obj, config_wrapper_node and receptor the last stored state of the run's nodes, from which
-- MySQLBackup_BloodVessel restores blood cells.
CREATE TABLE IF NOT EXISTS results (run INT, map BIGINT, step BIGINT, item VARCHAR(255), value TEXT);
CREATE TABLE IF NOT EXISTS events (run INT, id VARCHAR(255), x VARCHAR(64), y VARCHAR(64), z VARCHAR(64), timestep VARCHAR(64), action VARCHAR(64), value VARCHAR(64));
CREATE TABLE IF NOT EXISTS cubic_receptor (run INT, id VARCHAR(255), x VARCHAR(64), y VARCHAR(64), z VARCHAR(64), timestep VARCHAR(64), assimilations VARCHAR(64), action VARCHAR(64));
CREATE TABLE IF NOT EXISTS nano_obj (config_wrapper INT, domain VARCHAR(255), obj VARCHAR(64), field VARCHAR(64), value TEXT);
CREATE TABLE IF NOT EXISTS config_wrapper_node (config_wrapper INT, config_type INT, field VARCHAR(64), value TEXT);
CREATE TABLE IF NOT EXISTS receptor (config_wrapper INT, node VARCHAR(255), receptor INT, field VARCHAR(64), value TEXT);
