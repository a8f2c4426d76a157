#!/usr/bin/env bash
# Starts the report server stand-in on this machine: installs Firebird 3 if missing (Debian's firebird3.0-server),
# starts it, (re)creates the demo database from server/schema.sql and server/seed.sql, builds the server and
# (re)starts it on 127.0.0.1 (port in server/servidor.properties). Safe to run twice.
set -euo pipefail
HERE=$(cd "$(dirname "$0")/server" && pwd)
FB_PASSWORD=$(sed -n 's/^firebird.senha=//p' "$HERE/servidor.properties")
PORTA=$(sed -n 's/^porta=//p' "$HERE/servidor.properties")
log() { echo "[start-server] $*" >&2; }
wait_port() { # port seconds
  for _ in $(seq 1 $(( $2 * 10 ))); do (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0; sleep 0.1; done
  return 1
}

# 1. Firebird: install (SYSDBA password preseeded) and start without systemd; it listens on 127.0.0.1:3050.
if ! dpkg-query -W -f='${Status}' firebird3.0-server 2>/dev/null | grep -q 'ok installed'; then
  log "installing firebird3.0-server"
  echo "firebird3.0-server shared/firebird/sysdba_password/first_install password $FB_PASSWORD" | debconf-set-selections
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q --no-install-recommends firebird3.0-server >/dev/null \
    || { apt-get update -q >/dev/null; apt-get install -y -q --no-install-recommends firebird3.0-server >/dev/null; }
fi
pidof /usr/sbin/fbguard >/dev/null 2>&1 || /etc/init.d/firebird3.0 start >&2
wait_port 3050 30 || { log "Firebird did not answer on 3050"; exit 1; }
svc_ok() { fbsvcmgr "localhost/3050:service_mgr" -user SYSDBA -password "$1" -info_server_version >/dev/null 2>&1; }
if ! svc_ok "$FB_PASSWORD"; then
  # installed earlier with another password: set ours through the running server
  OLD=$(. /etc/firebird/3.0/SYSDBA.password; echo "${ISC_PASSWORD:-}")
  fbsvcmgr "localhost/3050:service_mgr" -user SYSDBA -password "$OLD" -action_modify_user -sec_username SYSDBA -sec_password "$FB_PASSWORD"
  sed -i "s/^ *ISC_PASSWORD=.*/ISC_PASSWORD=\"$FB_PASSWORD\"/" /etc/firebird/3.0/SYSDBA.password
fi

# 2. The databases of the accounts (conta.<CI>=login;senha;path), each from the schema and the seed data.
ISQL=(isql-fb -q -bail -user SYSDBA -password "$FB_PASSWORD")
for DB in $(sed -n 's/^conta\.[^=]*=[^;]*;[^;]*;//p' "$HERE/servidor.properties"); do
  mkdir -p "$(dirname "$DB")"; chown firebird:firebird "$(dirname "$DB")"
  if [[ -e "$DB" ]]; then
    gfix -user SYSDBA -password "$FB_PASSWORD" -shut full -force 0 "localhost/3050:$DB" >/dev/null 2>&1 || true
    gfix -user SYSDBA -password "$FB_PASSWORD" -online "localhost/3050:$DB" >/dev/null 2>&1 || true
    echo "DROP DATABASE;" | "${ISQL[@]}" "localhost/3050:$DB" >/dev/null 2>&1 || rm -f "$DB"
  fi
  echo "CREATE DATABASE 'localhost/3050:$DB' PAGE_SIZE 8192 DEFAULT CHARACTER SET UTF8;" | "${ISQL[@]}"
  "${ISQL[@]}" -i "$HERE/schema.sql" "localhost/3050:$DB"
  "${ISQL[@]}" -i "$HERE/seed.sql" "localhost/3050:$DB"
  log "database $DB created"
done

# 3. The server: build it and (re)start it in the background.
mvn -B -q -f "$HERE/pom.xml" package
if [[ -f "$HERE/target/servidor.pid" ]]; then kill "$(cat "$HERE/target/servidor.pid")" 2>/dev/null || true; sleep 0.5; fi
cd "$HERE"
nohup java -cp "target/classes:target/dependency/*" Servidor servidor.properties >target/servidor.log 2>&1 &
echo $! >target/servidor.pid
wait_port "$PORTA" 30 || { log "the server did not answer on $PORTA"; cat target/servidor.log >&2; exit 1; }
log "server up on http://127.0.0.1:$PORTA"
