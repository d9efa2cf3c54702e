@echo off
rem Starts D2A from the installed folder.
javaw -cp ".;lib/d2a-client-external-jar-with-dependencies.jar" au.gov.jalritia.stats.eci.client.ExternalD2aEciFactory %*
