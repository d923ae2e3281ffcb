-- The local database of the ProjectNameData plug-in and the tests; safe to load again.
CREATE DATABASE IF NOT EXISTS pm;
CREATE USER IF NOT EXISTS 'pm'@'localhost' IDENTIFIED BY 'pm';
GRANT ALL PRIVILEGES ON pm.* TO 'pm'@'localhost';
CREATE TABLE IF NOT EXISTS pm.pm_domain_project_list (
  domainStr VARCHAR(255),
  projectName VARCHAR(255)
);
